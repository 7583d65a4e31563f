/**
 * Moves a 2D point along a cubic Bézier curve over time. setInitial parks the point at a value,
 * begin aims it at a new target, and evaluate samples the curve at currentTime, which the caller
 * advances. Retargeting mid-flight splits the current curve, so motion continues from where the
 * point is now.
 */
public final class CubicBezier
{
	public long startTime;
	public long currentTime;
	public long endTime;
	private int order = 2;
	public final float[][] controlPoints = new float[4][2];
	private float[][] tempPoints = new float[3][2];
	/**
	 * Milliseconds per unit of distance, 1000 / unit, so unit is the distance covered per second.
	 */
	private float msPerUnit;
	public boolean running;

	public CubicBezier(float unit)
	{
		this.msPerUnit = 1000f / unit;
	}

	public final void setInitial(float[] value)
	{
		FloatArrays.copyFloats(this.controlPoints[0], value);
		FloatArrays.copyFloats(this.controlPoints[1], value);
		this.running = false;
	}

	public final void begin(float[] value, int change)
	{
		if (!this.running)
		{
			// Nothing to animate when already resting at the target
			boolean unchanged = true;
			for (int i = this.controlPoints[0].length; --i >= 0;)
			{
				if (this.controlPoints[0][i] != value[i])
				{
					unchanged = false;
					break;
				}
			}

			if (unchanged)
			{
				return;
			}
		}

		// Mid-flight, split at the elapsed fraction so control point 0 becomes the current
		// position and point 1 keeps the old direction of travel; points 2 and 3 are then both set
		// to the target.
		if (this.running && this.currentTime > this.startTime)
		{
			this.split((float) (this.currentTime - this.startTime) / (float) (this.endTime - this.startTime));
		}
		else
		{
			this.startTime = this.currentTime;
		}

		FloatArrays.copyFloats(this.controlPoints[2], value);
		FloatArrays.copyFloats(this.controlPoints[3], value);
		this.startTime = this.currentTime;
		// A change of 0 asks for a duration taken from straight-line distance, at least 1 ms: with
		// unit 200, a move from (0,0) to (30,40) is 50 units, so 50 * 5 = 250 ms.
		if (change == 0)
		{
			// Duration derived from the distance between start and end points
			float sum = 0f;
			for (int i = this.controlPoints[0].length; --i >= 0;)
			{
				float d = this.controlPoints[0][i] - this.controlPoints[3][i];
				sum += d * d;
			}
			change = Math.max(1, (int) ((float) Math.sqrt(sum) * this.msPerUnit));
		}

		this.endTime = this.startTime + (long) change;
		this.running = true;
	}

	public final void evaluate(float[] point)
	{
		if (this.running)
		{
			// Elapsed fraction t of the move, with t3 = 1 - t; the loop applies the cubic
			// Bernstein weights to each axis.
			float groupLength = (float) (this.currentTime - this.startTime) / (float) (this.endTime - this.startTime);
			float t3 = 1f - groupLength;

			for (int i = this.order; --i >= 0;)
			{
				point[i] = t3 * t3 * t3 * this.controlPoints[0][i] + 3f * t3 * t3 * groupLength * this.controlPoints[1][i]
						+ 3f * t3 * groupLength * groupLength * this.controlPoints[2][i]
						+ groupLength * groupLength * groupLength * this.controlPoints[3][i];
			}
		}
		else
		{
			FloatArrays.copyFloats(point, this.controlPoints[0]);
		}
	}

	/**
	 * One de Casteljau step at fraction value: three first-level lerps, two second-level ones and
	 * a final blend leave point 0 on the curve and point 1 at the inner point of the right-hand
	 * half.
	 */
	public final void split(float value)
	{
		FloatArrays.lerpFloats(this.tempPoints[0], this.controlPoints[0], this.controlPoints[1], value);
		FloatArrays.lerpFloats(this.tempPoints[1], this.controlPoints[1], this.controlPoints[2], value);
		FloatArrays.lerpFloats(this.tempPoints[2], this.controlPoints[2], this.controlPoints[3], value);
		FloatArrays.lerpFloats(this.controlPoints[0], this.tempPoints[0], this.tempPoints[1], value);
		FloatArrays.lerpFloats(this.controlPoints[1], this.tempPoints[1], this.tempPoints[2], value);
		FloatArrays.lerpFloats(this.controlPoints[0], this.controlPoints[0], this.controlPoints[1], value);
	}
}
