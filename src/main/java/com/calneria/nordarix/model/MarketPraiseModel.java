/*
 * Read-only record of a market name, an image URL, an int status and an explanation text; this
 * class does not interpret the status values.
 */
package com.calneria.nordarix.model;

public class MarketPraiseModel {
    private String market;
    private String imageUrl;
    private int status;
    private String explain;

    public String getMarket() {
        return market;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getExplain() {
        return explain;
    }
}
