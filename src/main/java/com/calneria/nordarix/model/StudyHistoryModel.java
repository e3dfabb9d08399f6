/*
 * Plain holder for one study-history record: user, book and publishing ids, where playback and
 * paging stopped, a last-open date string and a video id. Getters and setters read and write the
 * fields without checks, so unset strings stay null and unset ints stay 0.
 */
package com.calneria.nordarix.model;

public class StudyHistoryModel {
    private String userId;
    private String bookId;
    private String publishingId;
    /**
     * playPosition and lastClosePage are ints and read 0 when they were never set.
     */
    private int playPosition;
    private String lastOpenDate;
    private int lastClosePage;

    private String videoId;

    public String getBookId() {
        return bookId;
    }

    public int getLastClosePage() {
        return lastClosePage;
    }

    public String getLastOpenDate() {
        return lastOpenDate;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public String getPublishingId() {
        return publishingId;
    }

    public String getUserId() {
        return userId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setLastClosePage(int lastClosePage) {
        this.lastClosePage = lastClosePage;
    }

    public void setLastOpenDate(String lastOpenDate) {
        this.lastOpenDate = lastOpenDate;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public void setPublishingId(String publishingId) {
        this.publishingId = publishingId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public String toString() {
        // Lists every field except videoId. Strings appear quoted, so a null userId prints as
        // userId='null'.
        return "StudyHistoryModel{" +
                "userId='" + userId + '\'' +
                ", bookId='" + bookId + '\'' +
                ", publishingId='" + publishingId + '\'' +
                ", playPosition=" + playPosition +
                ", lastOpenDate='" + lastOpenDate + '\'' +
                ", lastClosePage=" + lastClosePage +
                '}';
    }
}
