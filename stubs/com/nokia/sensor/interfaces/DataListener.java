/* Stand-in for the phone's sensor API type com.nokia.sensor.interfaces.DataListener (receives the data of an open sensor connection). */
package com.nokia.sensor.interfaces;

public interface DataListener {
	void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}
