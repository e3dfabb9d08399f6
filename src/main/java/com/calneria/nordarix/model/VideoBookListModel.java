/*
 * Holds a list of video books, a list of attributes and a total kept as a String, so the total
 * must be parsed before it is compared with a list size.
 */
package com.calneria.nordarix.model;

import java.util.List;

public class VideoBookListModel {
    private List<VideoAttrModel> attr;
    private List<VideoBookModel> lists;
    private String total;

    public List<VideoAttrModel> getAttr() {
        return attr;
    }

    public List<VideoBookModel> getLists() {
        return lists;
    }

    public String getTotal() {
        return total;
    }

    public void setAttr(List<VideoAttrModel> attr) {
        this.attr = attr;
    }

    public void setLists(List<VideoBookModel> lists) {
        this.lists = lists;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
