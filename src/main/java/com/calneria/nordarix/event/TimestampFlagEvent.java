/*
 * Carries a timestamp and a flag in public fields that receivers read or change directly.
 */
package com.calneria.nordarix.event;

public class TimestampFlagEvent {

    public long timestamp;
    public boolean flag;

    public TimestampFlagEvent(long timestamp, boolean flag) {
        this.timestamp = timestamp;
        this.flag = flag;
    }
}
