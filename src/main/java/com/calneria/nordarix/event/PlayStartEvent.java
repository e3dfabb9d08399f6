/*
 * A track started playing; its id rides in TimestampEvent's timestamp field.
 */
package com.calneria.nordarix.event;

public class PlayStartEvent extends TimestampEvent {
    public PlayStartEvent(long trackId) {
        super(trackId);
    }

    public long getTrackId() {
        return getTimestamp();
    }
}
