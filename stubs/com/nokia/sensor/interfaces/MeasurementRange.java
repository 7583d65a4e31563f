/* Stand-in for the phone's sensor API type com.nokia.sensor.interfaces.MeasurementRange (smallest and largest value and resolution of a channel). */
package com.nokia.sensor.interfaces;

public class MeasurementRange {
	private final double smallest;
	private final double largest;
	private final double resolution;

	public MeasurementRange(double smallest, double largest, double resolution) {
		this.smallest = smallest;
		this.largest = largest;
		this.resolution = resolution;
	}
}
