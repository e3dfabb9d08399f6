/*
 * Read-only share settings: a title, text content and a target URL, with no defaults, so unset
 * values are null.
 */
package com.calneria.nordarix.model;

public class ShareConfig {
    private String shareTitle;
    private String shareContent;
    private String shareUrl;

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
