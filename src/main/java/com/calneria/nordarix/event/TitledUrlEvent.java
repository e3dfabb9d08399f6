/*
 * Carries a title, a url and an int index, each replaceable through its setter.
 */
package com.calneria.nordarix.event;

public class TitledUrlEvent {
    private int index;
    private String title;
    private String url;

    /**
     * Argument order is title, url, index, unlike the field order, so callers pass the index last.
     */
    public TitledUrlEvent(String title, String url, int index) {
        this.index = index;
        this.title = title;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
