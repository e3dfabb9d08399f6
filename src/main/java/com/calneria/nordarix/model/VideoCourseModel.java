/*
 * Lesson data that is read-only except for bookId and check, which callers can set.
 */
package com.calneria.nordarix.model;

/**
 * One lesson video of a video book (VideoBookModel.lists).
 */
public class VideoCourseModel {
    private String id;
    private String bookId;
    /**
     * videoId is kept apart from id, so the lesson record and its video are identified by
     * different keys.
     */
    private String videoId;
    private String name;
    private String thumb;
    /**
     * duration is a String, so it must be parsed before it can be summed or compared as a number.
     */
    private String duration;
    /**
     * Defaults to 0 when the source omits it.
     */
    private int playPosition;
    private boolean check;

    public String getId() {
        return id;
    }

    public String getBookId() {
        return bookId;
    }

    /**
     * This setter lets the book id be filled in after the object is built.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDuration() {
        return duration;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
