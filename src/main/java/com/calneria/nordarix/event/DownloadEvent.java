package com.calneria.nordarix.event;

/**
 * Download progress of one textbook: 0..99 running, 100 done, negative failed. It is a
 * TitledUrlEvent (publishingId, bookId, progress), so every book list sees it too.
 */
public class DownloadEvent extends TitledUrlEvent {
    public DownloadEvent(String publishingId, String bookId, int progress) {
        super(publishingId, bookId, progress);
    }

    public String getPublishingId() {
        return getTitle();
    }

    public String getBookId() {
        return getUrl();
    }

    public int getProgress() {
        return getIndex();
    }
}
