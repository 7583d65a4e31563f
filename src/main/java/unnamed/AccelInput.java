package unnamed;

import asema.system.impl.accelerometer.AccelerometerSensor;

// ============================================================
//                      AccelInput (Input)
// ============================================================

/**
 * Static front-end for input. Owns the event queue that
 * {@link #pushKey}/{@link #pushKeyEvent}/{@link #pushPointer} feed and that is read via
 * {@link #peekEvent}/{@link #nextEvent}. Also mediates accelerometer access
 * by loading {@link AccelerometerSensor} implementations reflectively.
 */
public class AccelInput {

	/**
	 * Each queued event is a four-int packet: type, x, y, and milliseconds since
	 * GameUtils.startTime.
	 */
	private static RingBuffer buffer = new RingBuffer(4, 16);
	/**
	 * packet is scratch shared by every push and read, so touching it requires the class lock. The
	 * public methods that use it are synchronized.
	 */
	private static int[] packet = new int[4];

	/**
	 * Slots 1 and 2 record the key code and game key of the latest type-48 key press.
	 */
	private static int[] baseline = {0x32, 0, 0, 0};
	private static long holdUntil;
	private static int eventType;
	private static int lastGameKey;
	private static int lastKeyCode;
	private static int dragX;
	private static int dragY;
	private static long timestamp;

	public static int EVENT_PRESS = 0;
	public static int EVENT_RELEASE = 1;
	public static int EVENT_MOVE = 2;

	private static AccelerometerSensor accelSensor;
	private static boolean sensorProbed;

	/**
	 * The sensor is probed only once. If both classes fail to load, later calls return false
	 * without retrying. Throwable is caught so that devices lacking either API class still
	 * continue.
	 */
	private static boolean loadSensor() {
		if (accelSensor == null && !sensorProbed) {
			sensorProbed = true;
			try {
				if (accelSensor == null) {
					try {
						accelSensor = (AccelerometerSensor) Class
								.forName("asema.system.impl.accelerometer.NokiaSAPIAccelerometerSensor").newInstance();
					} catch (Throwable t) {
					}
				}
				if (accelSensor == null) {
					try {
						accelSensor = (AccelerometerSensor) Class
								.forName("asema.system.impl.accelerometer.JSR256AccelerometerSensor").newInstance();
					} catch (Throwable t) {
					}
				}
			} catch (Exception e) {
			}
		}
		return accelSensor != null;
	}

	// ================= Event injection =================

	/**
	 * Stamps a key event with the current session-relative time and stashes
	 * it for later consumption by {@link #peekEvent}/{@link #nextEvent}.
	 */
	public static synchronized void pushKey(int type) {
		// Only type and time are written. Slots 1 and 2 keep whatever the previous push or read
		// left in packet.
		long now = System.currentTimeMillis();
		packet[0] = type;
		// The session time is truncated to int milliseconds and wraps after about 24.8 days.
		packet[3] = (int) (now - GameUtils.startTime);
		buffer.offer(packet);
	}

	/**
	 * Stamps a key event with the current session-relative time, stashes
	 * it for later consumption, and updates the baseline/hold-until fields.
	 */
	public static synchronized void pushKeyEvent(int type, int keyCode, int gameKey) {
		long now = System.currentTimeMillis();
		packet[0] = type;
		packet[1] = keyCode;
		packet[2] = gameKey;
		packet[3] = (int) (now - GameUtils.startTime);
		buffer.offer(packet);
		// Type 48 stores its codes and a time 200 ms ahead; type 49 clears that time.
		if (type == 48) {
			baseline[1] = packet[1];
			baseline[2] = packet[2];
			holdUntil = System.currentTimeMillis() + 200;
		} else if (type == 49) {
			holdUntil = 0;
		}
	}

	/**
	 * Pushes a pointer event whose coordinates are taken relative to the
	 * viewport offset and passed through {@link MathUtil#remainder} with the
	 * viewport size.
	 */
	public static synchronized void pushPointer(int type, int x, int y) {
		int mx = MathUtil.wrap(x - GraphicsContext.offsetX, GraphicsContext.width);
		int my = MathUtil.wrap(y - GraphicsContext.offsetY, GraphicsContext.height);
		long now = System.currentTimeMillis();
		packet[0] = type;
		packet[1] = mx;
		packet[2] = my;
		packet[3] = (int) (now - GameUtils.startTime);
		buffer.offer(packet);
	}

	/** No-op. */
	public static void flush() {
	}

	// ================= Event consumption =================

	/**
	 * Copies buffer slot {@code index} into {@link #packet} and mirrors the
	 * parsed type/timestamp/coordinates into the static fields read by
	 * {@link #getTimestamp} and the other accessors. When {@code dequeue}
	 * is true the slot is also removed from the buffer.
	 */
	private static int readEvent(int index, boolean dequeue) {
		if (dequeue) {
			buffer.removeAt(packet, index);
		} else {
			buffer.peekAt(packet, index);
		}
		eventType = packet[0];
		timestamp = packet[3];
		// Only the high nibble selects the case, so type 0x31 is handled as 48.
		switch (eventType & 0xF0) {
			case 48:
				lastGameKey = packet[2];
				lastKeyCode = packet[1];
				break;
			case 64:
				dragX = packet[1];
				dragY = packet[2];
				break;
			default:
				break;
		}
		return eventType;
	}

	/** Non-destructive read of the oldest pending event. */
	public static synchronized int peekEvent() {
		// An empty queue returns 0, the same value a type-0 event would return.
		if (buffer.size() > 0) {
			return readEvent(0, false);
		}
		return 0;
	}

	/** Scans for the next event of {@code kind} without consuming it. */
	public static synchronized int findEvent(int kind) {
		// kind is compared against the high nibble, so it must be a multiple of 16 such as 48 or
		// 64. A miss returns 0 and leaves the accessor fields unchanged.
		int count = buffer.size();
		for (int i = 0; i < count; i++) {
			buffer.peekAt(packet, i);
			if ((packet[0] & 0xF0) == kind) {
				return readEvent(i, false);
			}
		}
		return 0;
	}

	/** Consuming read of the oldest pending event. */
	public static synchronized int nextEvent() {
		if (buffer.size() > 0) {
			return readEvent(0, true);
		}
		return 0;
	}

	/** Removes the next event of {@code kind} and returns it. */
	public static synchronized int takeEvent(int kind) {
		int count = buffer.size();
		for (int i = 0; i < count; i++) {
			buffer.peekAt(packet, i);
			if ((packet[0] & 0xF0) == kind) {
				return readEvent(i, true);
			}
		}
		return 0;
	}

	/** Always returns zero. */
	public static int queryState() {
		return 0;
	}

	// ================= Accessors =================

	public static long getTimestamp() {
		return timestamp;
	}

	public static int getGameKey() {
		return lastGameKey;
	}

	public static int getKeyCode() {
		return lastKeyCode;
	}

	public static int getDragX() {
		return dragX;
	}

	public static int getDragY() {
		return dragY;
	}

	// ================= Sensor bridge =================

	/** Queries the accelerometer for a specific axis. */
	public static int getAccel(int axis) {
		if (loadSensor()) {
			// Returns 0 when neither sensor class could be loaded.
			return accelSensor.a(axis);
		}
		return 0;
	}

	/** Enables/disables the accelerometer sensor feature. */
	public static boolean setFeature(String feature, boolean enabled) {
		// Only the "acceleration" feature is forwarded; any other name returns false.
		if ("acceleration".equals(feature) && loadSensor()) {
			return accelSensor.a(feature, enabled);
		}
		return false;
	}
}
