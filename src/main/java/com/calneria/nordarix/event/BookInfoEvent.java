/*
 * Groups a book's name, author, cover, url and downloaded flag as mutable properties. With no
 * constructor, each value stays null or false until its setter is called.
 */
package com.calneria.nordarix.event;

public class BookInfoEvent {
    private String name;
    private String author;
    private String cover;
    private String url;
    private boolean downloaded;

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns false until setDownloaded is called with true.
     */
    public boolean getDownloaded() {
        return downloaded;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
