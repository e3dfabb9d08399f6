/*
 * Read-only entry with text and two icon sources: an int resource id and a URL.
 */
package com.calneria.nordarix.model;

public class VipRightModel {
    private int iconResId;
    private String iconUrl;
    private String text;

    public int getIconResId() {
        return iconResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getText() {
        return text;
    }
}
