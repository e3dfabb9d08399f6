/*
 * Carries one long timestamp, set at construction and replaceable through setTimestamp.
 */
package com.calneria.nordarix.event;

public class TimestampEvent {

    private long timestamp;

    public TimestampEvent(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
