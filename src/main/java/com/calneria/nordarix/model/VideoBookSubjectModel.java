/*
 * Read-only subject card for video books: a name, a description, a label, a tag, a thumbnail and a
 * link URL, all Strings left null when unset.
 */
package com.calneria.nordarix.model;

public class VideoBookSubjectModel {
    private String name;
    private String description;
    private String label;
    private String tag;
    private String thumb;
    private String linkUrl;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public String getTag() {
        return tag;
    }

    public String getThumb() {
        return thumb;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
