/*
 * Precomputes a vertical gradient as horizontal bands and paints them. build stores the band
 * height and one blended color per band in shared static fields, and render reads those fields, so
 * build must run first.
 */
package unnamed;

public class Gradient {
	public static int length;
	public static int step;
	public static int[] samples;

	public static void build(int length, int[] gradient, float[] weight, int samplingRate) {
		Gradient.length = length;
		// Height of each band
		step = Gradient.length / samplingRate;

		// Ceiling division: length 100 with samplingRate 8 gives step 12 and 9 bands.
		int sampleCount = (Gradient.length + step - 1) / step;

		samples = new int[sampleCount];

		if (weight == null) {
			weight = new float[gradient.length];
			for (int idx = 0; idx < weight.length; idx++) {
				weight[idx] = 1.0f * idx / (weight.length - 1);
			}
		}
		for (int idx = 0; idx < sampleCount; idx++) {
			float pos = 1.0f * idx / (sampleCount - 1);
			// Find index range
			int index = 0;
			while (index + 1 < gradient.length && pos >= weight[index + 1]) {
				index++;
			}
			float weightStart = weight[index];
			int secondIndex = index;
			if ((index + 1) < gradient.length) {
				secondIndex++;
			}
			// Blend amount on a 0..256 scale, rounded. With stops at 0 and 0.5, pos 0.25 gives
			// 128.
			int colorTransition = (int) (256.0f * (pos - weightStart) / (weight[secondIndex] - weightStart) + 0.5f);
			samples[idx] = ColorBlend.alphaBlend(gradient[index], gradient[secondIndex], colorTransition);
		}
	}

	public static void render(int yPosition) {
		int maxHeight = GraphicsContext.getHeight2();
		int index = 0;
		int sampleLength = samples.length;
		int x = 0;

		while (index < sampleLength && yPosition < maxHeight) {
			// Paint or not
			int nextY = yPosition + step;
			// A band lying fully above the top edge is not painted but still moves y down by one
			// band.
			if (nextY >= 0) {
				int color = samples[index];
				GraphicsContext.setColor(color);
				GraphicsContext.fillRect(x, yPosition, GraphicsContext.getWidth(), step);
			}
			yPosition = nextY;
			index++;
		}
	}
}
