/* Stand-in for the phone's sensor API type com.nokia.sensor.interfaces.Data (the values of one channel); only the members the sensor package calls. */
package com.nokia.sensor.interfaces;

public interface Data {
	ChannelInfo getChannelInfo();

	double[] getDoubleValues();

	int[] getIntValues();

	Object[] getObjectValues();

	boolean isValid(int index);
}
