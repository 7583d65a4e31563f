/* Stand-in for the phone's sensor API type com.nokia.sensor.interfaces.Channel; no member of it is called. */
package com.nokia.sensor.interfaces;

public interface Channel {
}
