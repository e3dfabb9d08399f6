/*
 * Fully mutable carrier for one course video's play data: address, format, display name,
 * thumbnail, the book, course and video ids, a start position and two flags. Every field has both
 * a getter and a setter, so the object can be built by hand as well as received.
 */
package com.calneria.nordarix.model;

/**
 * Play address of one course video; url ends with format. third marks a third-party source.
 */
public class VideoUrlModel {
    /**
     * Under the class rule, url ends with format, so changing either one with its setter means
     * updating the other to match.
     */
    private String url;
    private String format;
    private String name;
    private String thumb;
    /**
     * bookId, courseId and videoId are separate Strings; nothing here checks that they belong
     * together.
     */
    private String bookId;
    private String courseId;
    private String videoId;
    /**
     * An int position that stays 0 until set.
     */
    private int playPosition;
    /**
     * autoPlay and third both default to false, so a new object is neither autoplay nor
     * third-party until set.
     */
    private boolean autoPlay;
    private boolean third;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isThird() {
        return third;
    }

    public void setThird(boolean third) {
        this.third = third;
    }
}
