/*
 * Read-only article card data: a title, a description, an image URL and a link URL, each a String
 * left null when not set.
 */
package com.calneria.nordarix.model;

public class OutClassArticleModel {
    private String title;
    private String description;
    private String imageUrl;
    private String linkUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
