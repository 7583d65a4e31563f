/*
 * Tracks requested, queued and loaded indices for six resource types. enqueueEvent adds an event's
 * indices to the pending sets, and countNewEvents rebuilds the active sets from pending entries
 * not yet seen and returns how many batches remain. dispatchEvents then loads one batch per type,
 * marking each entry seen, and resetSeenFlags unloads seen entries that are no longer pending.
 * initQueues must run before any other call, because the arrays hold null until then.
 */
package unnamed;

public class EventQueueManager {

	/**
	 * Sets the most entries of each type that one dispatchEvents call loads, which is also the
	 * batch size that countNewEvents divides by.
	 */
	private static final int[] pendingLimits = {1, 100, 5, 10, 1, 1};

	private static final int[] queueSizes = {123, 1, 661, 8, 30, 7};

	private static BitArray[] pendingQueues = new BitArray[6];

	private static BitArray[] activeQueues = new BitArray[6];

	private static BitArray[] seenFlags = new BitArray[6];

	public static void initQueues() {
		// Type 1 is sized from the string cache, replacing the placeholder size in the table.
		queueSizes[1] = ResourceLoader.stringCache.length;
		for (int i = 0; i < 6; ++i) {
			pendingQueues[i] = new BitArray(queueSizes[i]);
			activeQueues[i] = new BitArray(queueSizes[i]);
			seenFlags[i] = new BitArray(queueSizes[i]);
		}
	}

	public static void clearPending() {
		for (int i = 0; i < 6; ++i)
			pendingQueues[i].clear();
	}

	public static void enqueueEvent(int eventType) {
		for (int type = 0; type < 6; ++type) {
			if (ResourceLoader.isCachedType(type)) {
				int index = 0;
				// Successive indices come from nextIndex, and the loop stops on zero or a negative
				// result, so index 0 is never marked pending.
				while ((index = ResourceLoader.nextIndex(eventType, type, index))
						> 0) {
					pendingQueues[type].set(index);
				}
			}
		}
	}

	public static int countNewEvents() {
		int total = 0;
		for (int type = 0; type < 6; ++type) {
			if (ResourceLoader.isCachedType(type)) {
				BitArray pending = pendingQueues[type];
				BitArray active = activeQueues[type];
				// Active is rebuilt from scratch on every count, so entries seen since the last
				// count drop out.
				active.clear();
				int size = pending.getSize();
				int count = 0;
				for (int i = 0; i < size; ++i) {
					if (pending.bit(i) == 1
							&& !seenFlags[type].isSet(i)) {
						count++;
						active.set(i);
					}
				}
				if (count > 0)
					total += (count - 1) / pendingLimits[type] + 1;
			}
		}
		return total;
	}

	public static void dispatchEvents() {
		for (int i = 0; i < 6; ++i) {
			if (!ResourceLoader.isCachedType(i))
				continue;
			BitArray active = activeQueues[i];
			if (active.cardinality() > 0) {
				// Takes lowest indices first, so repeated calls drain the active set in ascending
				// order.
				for (int k = pendingLimits[i]; k > 0; --k) {
					int c = active.firstSetBit();
					if (c < 0)
						break;
					active.unset(c);
					seenFlags[i].set(c);
					ResourceLoader.ensureLoaded(i, c);
				}
			}
		}
	}

	public static void resetSeenFlags() {
		for (int i = 0; i < 6; ++i) {
			if (!ResourceLoader.isCachedType(i))
				continue;
			BitArray pending = pendingQueues[i];
			for (int k = 0; k < queueSizes[i]; ++k) {
				// Only entries that were loaded and are no longer pending are released; entries
				// still pending stay loaded.
				if (pending.bit(k) == 0
						&& seenFlags[i].isSet(k)) {
					seenFlags[i].unset(k);
					ResourceLoader.unload(i, k);
				}
			}
		}
	}
}
