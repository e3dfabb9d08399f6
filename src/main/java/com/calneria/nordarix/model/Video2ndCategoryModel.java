package com.calneria.nordarix.model;

import java.util.List;

/**
 * A second-level video category: an id, a name, a filter flag and its list of VideoBookModel
 * books. check is the only mutable field, used to mark the chosen category.
 */
public class Video2ndCategoryModel {
    private String id;
    private String name;
    /**
     * Read-only flag; callers decide what it changes.
     */
    private boolean filter;
    private List<VideoBookModel> books;
    private boolean check;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isFilter() {
        return filter;
    }

    public List<VideoBookModel> getBooks() {
        return books;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
