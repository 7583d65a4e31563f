/* Stand-in for the phone's sensor API type com.nokia.sensor.interfaces.LimitCondition (a value compared with one limit). */
package com.nokia.sensor.interfaces;

public class LimitCondition implements Condition {
	private final double limit;
	private final String operator;

	public LimitCondition(double limit, String operator) {
		this.limit = limit;
		this.operator = operator;
	}

	public double getLimit() {
		return limit;
	}

	public String getOperator() {
		return operator;
	}
}
