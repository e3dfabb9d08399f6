/*
 * Event object carrying an album id and its new collected state, both fixed at construction.
 */
package com.calneria.nordarix.event;

/**
 * 音频收藏的状态
 *
 */
public class CollectStatusEvent {
    public long albumId;
    public boolean collect;

    public CollectStatusEvent(long albumId, boolean collect) {
        this.albumId = albumId;
        this.collect = collect;
    }
}
