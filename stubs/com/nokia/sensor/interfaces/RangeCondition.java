/* Stand-in for the phone's sensor API type com.nokia.sensor.interfaces.RangeCondition (a value compared with a lower and an upper limit). */
package com.nokia.sensor.interfaces;

public class RangeCondition implements Condition {
	private final double lowerLimit;
	private final String lowerOp;
	private final double upperLimit;
	private final String upperOp;

	public RangeCondition(double lowerLimit, String lowerOp, double upperLimit, String upperOp) {
		this.lowerLimit = lowerLimit;
		this.lowerOp = lowerOp;
		this.upperLimit = upperLimit;
		this.upperOp = upperOp;
	}

	public double getLowerLimit() {
		return lowerLimit;
	}

	public String getLowerOp() {
		return lowerOp;
	}

	public double getUpperLimit() {
		return upperLimit;
	}

	public String getUpperOp() {
		return upperOp;
	}
}
