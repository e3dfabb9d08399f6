package com.calneria.nordarix.model;

/**
 * One textbook filter option; type is grade, subject or publishing.
 */
public class FilterModel {
    private String id;
    private String name;
    private String shortName;
    private String type;
    private int sort;
    private boolean check;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /** Options are the same option when type and id match (the store folds a grade's two terms into one). */
    @Override
    public boolean equals(Object o) {
        return o instanceof FilterModel && java.util.Objects.equals(id, ((FilterModel) o).id)
                && java.util.Objects.equals(type, ((FilterModel) o).type);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, type);
    }
}
