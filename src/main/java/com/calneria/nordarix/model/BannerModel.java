/*
 * One banner: the image to show and the link it leads to, with getters only.
 */
package com.calneria.nordarix.model;

public class BannerModel {
    private String imageUrl;
    private String linkUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
