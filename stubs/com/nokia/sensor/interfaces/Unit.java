/* Stand-in for the phone's sensor API type com.nokia.sensor.interfaces.Unit (the unit of a channel, e.g. "g"). */
package com.nokia.sensor.interfaces;

import java.util.Hashtable;

public class Unit {
	private static final Hashtable units = new Hashtable();
	private final String symbol;

	private Unit(String symbol) {
		this.symbol = symbol;
	}

	/** Returns the one Unit object for the symbol, making it on first use. */
	public static synchronized Unit getUnit(String symbol) {
		if (symbol == null) {
			throw new NullPointerException();
		}
		Unit unit = (Unit) units.get(symbol);
		if (unit == null) {
			unit = new Unit(symbol);
			units.put(symbol, unit);
		}
		return unit;
	}
}
