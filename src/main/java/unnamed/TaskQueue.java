/*
 * Collects resource ids, and on each update unloads every listed id under ResourceLoader key 2 if
 * it is loaded, then empties the list.
 */
package unnamed;

public class TaskQueue {
	private IntList items;

	private int flags;

	public TaskQueue(int flags) {
		this.flags = flags;
		this.items = new IntList();
	}

	public void update() {
		for (int i = 0; i < items.size(); i++) {
			processItem(items.get(i));
		}
		items.clear();
	}

	private void processItem(int num) {
		if (ResourceLoader.isLoaded(2, num)) {
			ResourceLoader.unload(2, num);
		}
	}
}
