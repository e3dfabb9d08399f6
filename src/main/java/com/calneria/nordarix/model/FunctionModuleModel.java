/*
 * Holds a name, thumb and link that are only read, plus an itemType that callers set.
 */
package com.calneria.nordarix.model;

/**
 * A function entry (icon and link) of a config page.
 */
public class FunctionModuleModel implements BaseConfigModel {
    private String name;
    private String thumb;
    private String linkUrl;
    private int itemType;

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * Returns whatever setItemType stored, which is 0 until it is set.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
