/*
 * A footer of a config page: one title and its content, read-only.
 */
package com.calneria.nordarix.model;

public class GlobalConfigFooterModel {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
