/*
 * Plain holder for one history record of a user, album and track: ids, titles, covers and source
 * as strings, plus the position and length as longs. Every field except lastOpenDate has a getter
 * and a setter and no value is checked. The only logic is the cover fallback.
 */
package com.calneria.nordarix.model;

/**
 * The last position played in a track of an album, stored per user (userId "unknown" when logged out).
 */
public class AudioStudyHistoryModel {
    private String userId;
    private String albumId;
    private String albumTitle;
    private String albumCover;
    private String albumSource;
    private String trackId;
    private String trackTitle;
    private String trackCover;
    /**
     * Stored as given; no check keeps it within duration.
     */
    private long playPosition;
    private long duration;
    /**
     * Kept as an opaque string; nothing in this class parses it.
     */
    private String json;
    /**
     * Has a setter but no getter in this class, and its format is not checked.
     */
    private String lastOpenDate;

    /**
     * The album cover, or the track cover when the album has none.
     */
    public String getCoverUrl() {
        // An album cover of null or "" falls back to the track cover, which may itself be null;
        // "a.png" with any track cover returns "a.png".
        return albumCover == null || albumCover.isEmpty() ? trackCover : albumCover;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }

    public String getAlbumSource() {
        return albumSource;
    }

    public void setAlbumSource(String albumSource) {
        this.albumSource = albumSource;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public String getTrackCover() {
        return trackCover;
    }

    public void setTrackCover(String trackCover) {
        this.trackCover = trackCover;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(long playPosition) {
        this.playPosition = playPosition;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setLastOpenDate(String lastOpenDate) {
        this.lastOpenDate = lastOpenDate;
    }
}
