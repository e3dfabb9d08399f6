package com.calneria.nordarix.model;

/**
 * Download or play address of a book zip or an audio track. When auth is true the url is encrypted
 * and callers decrypt it before use.
 */
public class AuthUrl {
    private String url;
    private boolean auth;
    private String publishingId;
    private String bookId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isAuth() {
        return auth;
    }

    public String getPublishingId() {
        return publishingId;
    }

    public String getBookId() {
        return bookId;
    }
}
