/*
 * Read-only record of a point change: an int amount, a comment and its creation time as a String.
 */
package com.calneria.nordarix.model;

public class PointTrackModel {
    private int point;
    private String comment;
    private String createAt;

    public int getPoint() {
        return point;
    }

    public String getComment() {
        return comment;
    }

    public String getCreateAt() {
        return createAt;
    }
}
