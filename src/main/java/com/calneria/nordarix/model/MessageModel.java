/*
 * Read-only message with title, content, creation time and link; createAt stays a String, so any
 * date parsing is left to callers.
 */
package com.calneria.nordarix.model;

public class MessageModel {
    private String title;
    private String content;
    private String createAt;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getLink() {
        return link;
    }
}
