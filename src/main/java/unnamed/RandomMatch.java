package unnamed;

/**
 * Picks a random element from data that matches a mask/value predicate,
 * or computes a random weighted index.
 */
public class RandomMatch {

	/**
	 * Picks a random index from an array where element & mask == value,
	 * scanning from index to index + count.  Two passes for uniform selection.
	 */
	public static int pickRandomMatch(byte[] data, int value, int mask,
			int index, int count) {
		int end = index + count;
		int matches = 0;

		// The first pass counts matches and the second returns the picked one, so every match is
		// equally likely without extra storage.
		for (int i = index; i < end; i++) {
			if ((data[i] & mask) == value)
				++matches;
		}

		if (matches == 0)
			return -1;

		int pick = GameUtils.randomInt(matches);

		for (int i = index; i < end; i++) {
			if ((data[i] & mask) == value && pick-- == 0)
				return i;
		}

		return -1;
	}

	/**
	 * Returns a random index weighted by the values in the array.
	 */
	public static int pickWeightedIndex(int[] weights) {
		// Subtracts weights until the roll goes negative. If randomInt returns 0..sum-1, index i
		// is chosen with chance weights[i]/sum. Weights must not be negative.
		int roll = GameUtils.randomInt(ArraySum.sum(weights));
		int i = 0;
		for (;;) {
			roll -= weights[i];
			if (roll < 0)
				return i;
			++i;
		}
	}
}
