package com.alvimex.book.bean;

/**
 * An advert or popup image; type "home" is shown on the home screen, link is opened on tap.
 */
public class AdModel {
    private String type;
    private String imageUrl;
    private String link;
    private String title;

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
