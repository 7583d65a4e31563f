package com.nokia.phone.ri.sensor;

/**
 * Immutable set of data-acquisition settings. A new instance replaces the old one whenever any
 * value changes.
 */
final class AbstractSensor$Preferences
{
    private final int bufferSize;
    private final long bufferingPeriod;
    private final boolean accumulating;
    private final boolean discardingOld;
    private final boolean relative;

    AbstractSensor$Preferences(final int bufferSize, final long bufferingPeriod, final boolean accumulating, final boolean discardingOld, final boolean relative) {
        super();
        this.bufferSize = bufferSize;
        this.bufferingPeriod = bufferingPeriod;
        this.accumulating = accumulating;
        this.discardingOld = discardingOld;
        this.relative = relative;
    }
    
    
    final int getBufferSize() {
        return this.bufferSize;
    }
    
    final long getBufferingPeriod() {
        return this.bufferingPeriod;
    }
    
    final boolean isAccumulating() {
        return this.accumulating;
    }
    
    final boolean isDiscardingOld() {
        return this.discardingOld;
    }
    
    final boolean isRelative() {
        return this.relative;
    }
    
    /**
     * True only when all five values equal this instance's. configure() uses this to keep the
     * current instance instead of replacing it.
     */
    boolean matches(final int bufferSize, final long bufferingPeriod, final boolean accumulating, final boolean discardingOld, final boolean relative) {
        if (bufferSize != this.bufferSize) {
            return false;
        }
        if (bufferingPeriod != this.bufferingPeriod) {
            return false;
        }
        if (accumulating != this.accumulating) {
            return false;
        }
        if (discardingOld != this.discardingOld) {
            return false;
        }
        if (relative != this.relative) {
            return false;
        }
        return true;
    }
}
