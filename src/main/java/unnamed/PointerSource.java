package unnamed;

/**
 * Low-level event source callbacks.
 */
public interface PointerSource {

	void open();

	void close();

	/**
	 * The timestamp here is a long, unlike the int session offsets AccelInput queues.
	 */
	int pollEvent(long timestamp);

	void flush();

	void onPointer(int type, int x, int y);
}
