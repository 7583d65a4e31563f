/* Stand-in for the phone's sensor API type com.nokia.sensor.interfaces.ChannelInfo (one measured channel); only the members the sensor package calls. */
package com.nokia.sensor.interfaces;

public interface ChannelInfo {
	/** 1 double, 2 int, 4 object. */
	int getDataType();

	String getName();
}
