package asema.system.impl.accelerometer;

/**
 * Accelerometer behind unnamed.AccelInput, which loads a subclass by class name (it needs a public
 * no-argument constructor).
 */
public abstract class AccelerometerSensor {

	/** Returns the acceleration on axis 0 (x), 1 (y) or 2 (z) in milli-g: 1000 is 1 g. */
	public abstract int a(int axis);

	/** Switches the feature ("acceleration") on or off; returns true on success. */
	public abstract boolean a(String feature, boolean on);
}
