/*
 * Play or pause notice; the playing flag is fixed at construction and only read afterwards.
 */
package com.calneria.nordarix.event;

public class PlayStatusEvent {
    private final boolean playing;

    public PlayStatusEvent(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }
}
