package com.calneria.nordarix.model;

/**
 * One search or study-history hit; type is book, audio or video, collect is non-zero when collected.
 */
public class SearchResultModel {
    private String id;
    private String type;
    private String name;
    private String thumb;
    private String description;
    private int clickTotal;
    private int collect;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDescription() {
        return description;
    }

    public int getClickTotal() {
        return clickTotal;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }
}
