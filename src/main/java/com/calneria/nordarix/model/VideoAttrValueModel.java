package com.calneria.nordarix.model;

/**
 * One selected filter value, sent as JSON in the attr parameter of book/get_book_lists.
 */
public class VideoAttrValueModel {
    private String attr_id;
    private String attr_value_id;

    public void setAttr_id(String attr_id) {
        this.attr_id = attr_id;
    }

    public void setAttr_value_id(String attr_value_id) {
        this.attr_value_id = attr_value_id;
    }
}
