/* Stand-in for the phone's sensor API type com.nokia.sensor.interfaces.Condition, the common type of LimitCondition and RangeCondition. */
package com.nokia.sensor.interfaces;

public interface Condition {
}
