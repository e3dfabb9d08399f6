/*
 * Feedback payload: content and contacts can be read and written, while userId has only a setter.
 */
package com.calneria.nordarix.model;

public class FeedbackModel {
    private String content;
    private String contacts;
    private String userId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
