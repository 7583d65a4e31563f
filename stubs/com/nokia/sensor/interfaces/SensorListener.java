/* Stand-in for the phone's sensor API type com.nokia.sensor.interfaces.SensorListener (told when a sensor comes and goes). */
package com.nokia.sensor.interfaces;

public interface SensorListener {
	void sensorAvailable(SensorInfo info);

	void sensorUnavailable(SensorInfo info);
}
