/* Stand-in for the phone's sensor API type com.nokia.sensor.interfaces.SensorConnection (an open sensor); only the members called on it. */
package com.nokia.sensor.interfaces;

public interface SensorConnection extends javax.microedition.io.Connection {
	void close();

	Channel getChannel(ChannelInfo info);

	void setDataListener(DataListener listener, int bufferSize);
}
