/*
 * Turns a touch press, drag and release into a fling of the fragments attached to the unit nearest
 * the drag. onTouch moves phase from 0 (pressed) to 1 (dragging) to 2 (flung). fling runs at most
 * once per press: on release, or from releaseIfHeld once a drag has lasted 150 ms. flingPower
 * reads the shared points and timestamps, and writes the unit drag direction into dragVector.
 */
package unnamed;

public class GestureInput implements Screen
{
	public static Particle dragged;
	public static float[] startPoint = new float[2];
	public static float[] currentPoint = new float[2];
	public static float[] dragVector = new float[2];
	public static long pressTime;
	public static long releaseTime;
	public static int phase;

	public static void resetTimes()
	{
		pressTime = 0;
		releaseTime = 0;
	}

	/**
	 * Fires a long drag without waiting for release. The phase 2 that fling sets stops it firing
	 * twice.
	 */
	public static void releaseIfHeld()
	{
		if (phase == 1 && pressTime > 0) {
			if (GameUtils.elapsedMillis() - pressTime >= 150) {
				fling();
			}
		}
	}

	// event 64: press, 67: move, 65: release
	public static void onTouch(int event, int x, int y)
	{
		if (event == 64) {
			startPoint[0] = x;
			startPoint[1] = y;
			pressTime = 0;
			releaseTime = 0;
			dragged = null;
			phase = 0;
		}
		else if (event == 67 && phase != 2) {
			currentPoint[0] = x;
			currentPoint[1] = y;
			if (phase == 0) {
				// 1 << 6 is 64, so dragging starts once the pointer is 8 units from the press. The
				// two points are then made equal and pressTime is set.
				if (Vec2.distanceSquared(startPoint, currentPoint) >= (1 << 6)) {
					pressTime = AccelInput.getTimestamp();
					Vec2.copy(startPoint, currentPoint);
					phase = 1;
				}
			}
			else if (phase == 1) {
				releaseTime = AccelInput.getTimestamp();
			}
			if (dragged == null) {
				// The search point is shifted down by 23 (3 * 8 - 1). Only units with attached
				// fragments qualify.
				dragged = Stage.findNearest(x, y + 3 * ((1 << 3)) - 1, 52.800003f, true);
			}
		}
		else if (event == 65) {
			if (phase != 2 && pressTime > 0) {
				fling();
			}
		}
	}

	private static void fling()
	{
		if (dragged != null) {
			int delta = (int)(releaseTime - pressTime);
			if (delta > 0) {
				float power = flingPower(dragVector);
				if (power > 0) {
					Unit2.releaseLinked(dragged, power, dragVector, 1);
				}
				else {
					releaseTime = 0;
				}
			}
		}
		phase = 2;
	}

	public static float flingPower(float[] direction)
	{
		int duration = (int)(releaseTime - pressTime);
		if (duration <= 0) {
			return 0;
		}
		Vec2.subtract(direction, startPoint, currentPoint);
		float norm = Vec2.length(direction);
		if (norm == 0) {
			return 0;
		}
		Vec2.divide(direction, norm);
		// blend the power curve by how long the drag took
		float weight = duration / 150f;
		float inverse = 1 - weight;
		float powerMax = 2.6f * inverse + 3f * weight;
		float powerMin = 1f * inverse + 1f * weight;
		float kSteps = 200f * inverse + 213f * weight;
		float kMin = 21f * inverse + 45f * weight;
		if (norm < kMin) {
			return powerMin;
		}
		if (norm >= kSteps) {
			return powerMax;
		}
		norm = (norm - kMin) / (kSteps - kMin);
		return powerMin * (1 - norm) + powerMax * norm;
	}

}
