package unnamed;

/**
 * Provides static methods for mapping key navigation codes to directional
 * movement deltas.
 */
public class DirectionDelta {

	/**
	 * Converts a lateral key navigation code to a horizontal movement delta.
	 */
	public static int keyToDeltaX(int key) {
		// Code 3 gives -1 and code 4 gives +1; any other code gives 0.
		if (key == 3)
			return -1;
		return key == 4 ? 1 : 0;
	}

	/**
	 * Converts a vertical key navigation code to a vertical movement delta.
	 */
	public static int keyToDeltaY(int key) {
		// Code 1 gives -1 and code 2 gives +1; any other code gives 0.
		if (key == 1)
			return -1;
		return key == 2 ? 1 : 0;
	}
}
