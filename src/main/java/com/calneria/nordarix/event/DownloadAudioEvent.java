package com.calneria.nordarix.event;

/**
 * Download progress of one track: 0..99 running, 100 done, negative failed. It is a TimeRangeEvent
 * (albumId, trackId, progress), so the other album screens see it too.
 */
public class DownloadAudioEvent extends TimeRangeEvent {
    public DownloadAudioEvent(long albumId, long trackId, int progress) {
        super(albumId, trackId, progress);
    }

    public long getTrackId() {
        return getEndTime();
    }

    public int getProgress() {
        return getType();
    }
}
