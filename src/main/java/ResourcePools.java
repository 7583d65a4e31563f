/**
 * Tracks which resource ids of six types a map needs, and loads or unloads them in batches through
 * ResourceArchive. pools marks wanted ids, releasedPools marks ids this class has loaded, and
 * trackedPools holds wanted ids not yet loaded. countAvailable rebuilds trackedPools and returns
 * the number of batches still needed; allocate loads up to one batch per type from trackedPools,
 * so countAvailable must run first. freeUnused and releaseStale unload loaded ids.
 */
public final class ResourcePools {

	/**
	 * Batch size per type: how many ids one allocate call loads.
	 */
	private static final int[] limits = new int[]{1, 100, 5, 10, 1, 1};
	/**
	 * Bit capacity of each type's three arrays.
	 */
	private static final int[] sizes = new int[]{78, 513, 526, 10, 13, 3};

	private static BitArray[] pools = new BitArray[6];
	private static BitArray[] trackedPools = new BitArray[6];
	private static BitArray[] releasedPools = new BitArray[6];

	public static void initPools() {
		for (int i = 0; i < 6; i++) {
			pools[i] = new BitArray(sizes[i]);
			trackedPools[i] = new BitArray(sizes[i]);
			releasedPools[i] = new BitArray(sizes[i]);
		}
	}

	public static void flushPools() {
		for (int i = 0; i < 6; i++) {
			pools[i].clearAll();
		}
	}

	public static void refreshAll(int mapId) {
		BitArray pool;

		for (int res = 0; res < 6; res++) {
			if (ResourceArchive.isKnownType(res)) {
				pool = pools[res];
				int resId = 0;
				// nextIndex walks the map's ids of this type after resId, and a result of 0 or
				// less ends the walk, so id 0 is never marked here.
				while ((resId = ResourceArchive.nextIndex(mapId, res, resId)) > 0) {
					pool.set(resId);
				}
			}
		}
	}

	public static void refillSpecial() {
		if (ResourceArchive.isKnownType(4)) {
			pools[4].set(1);
		}
	}

	public static void releaseStale(int mapId) {
		BitArray pool;

		for (int res = 0; res < 6; res++) {
			if (ResourceArchive.isKnownType(res)) {
				pool = releasedPools[res];
				int resId = 0;
				while ((resId = ResourceArchive.nextIndex(mapId, res, resId)) > 0) {
					if (pool.isSet(resId)) {
						pool.clear(resId);
						ResourceArchive.unload(res, resId);
						new StringBuffer().append("Force release resource ").append(res).append(", ").append(resId).toString();
					}
				}
			}
		}
	}

	public static int countAvailable() {
		int total = 0;
		for (int res = 0; res < 6; res++) {

			int count;
			if (ResourceArchive.isKnownType(res)) {
				BitArray pool = pools[res];
				BitArray tracked;
				(tracked = trackedPools[res]).clearAll();
				count = 0;
				// bits[0] holds the bit count; the 32-bit words follow from bits[1].
				int bitCount = pool.bits[0];

				int n = 0;
				for (int all = 0; all < bitCount; all++) {
					if (pool.getBit(all) == 1 && !releasedPools[res].isSet(all)) {
						n++;
						tracked.set(all);
					}
				}

				if (n > 0) {
					// Ceiling division into batches: 12 pending ids with a limit of 5 give (11 /
					// 5) + 1 = 3.
					count = (n - 1) / limits[res] + 1;
				}
				total += count;
			}
		}

		return total;
	}

	public static void allocate() {
		BitArray pool;
		int count;
		for (int i = 0; i < 6; i++) {
			int avail;
			if (ResourceArchive.isKnownType(i)) {
				pool = trackedPools[i];
				int bitCount = pool.bits[0];

				avail = 0;
				// Words needed for the bit count; 513 bits need (512 >> 5) + 1 = 17.
				count = (bitCount - 1 >> 5) + 1;
				// count the set bits word by word
				for (int c = 1; c <= count; c++) {
					int setBits = 0;
					for (int wv = pool.bits[c]; wv != 0; wv >>>= 1) {
						if ((wv & 1) != 0) {
							++setBits;
						}
					}

					avail += setBits;
				}

				if (avail > 0) {
					for (int remaining = limits[i]; remaining > 0; remaining--) {
						int words = ((pool.bits[0] - 1) >> 5) + 1;

						// index of the lowest set bit, or -1 if none is left
						int resId = -1;
						for (int x = 0; x < words; x++) {
							if (pool.bits[x + 1] != 0) {
								// Word index times 32, plus the position of the lowest set bit,
								// gives the id.
								resId = x << 5 | BitUtil.trailingZeros(pool.bits[x + 1]);
								break;
							}
						}

						if (resId < 0) {
							break;
						}

						pool.clear(resId);
						// Clearing the tracked bit lets the next allocate call take the following
						// ids, and the released bit records that the id is loaded.
						releasedPools[i].set(resId);
						ResourceArchive.ensureLoaded(i, resId);
					}
				}
			}
		}
	}

	public static void freeUnused() {
		int r;
		for (r = 0; r < 6; ++r) {
			if (ResourceArchive.isKnownType(r)) {
				BitArray pool = pools[r];
				for (int i = 0; i < sizes[r]; i++) {
					// Loaded ids that the pools no longer want are unloaded.
					if (pool.getBit(i) == 0 && releasedPools[r].isSet(i)) {
						releasedPools[r].clear(i);
						ResourceArchive.unload(r, i);
					}
				}
			}
		}
	}

}
