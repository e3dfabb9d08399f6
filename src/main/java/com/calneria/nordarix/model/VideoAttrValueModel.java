package com.calneria.nordarix.model;

import com.google.gson.annotations.SerializedName;

/**
 * One selected filter value, sent as JSON in the attr parameter of book/get_book_lists under the
 * keys a and b, as VideoAttrAdapter.AttrPair sends it.
 */
public class VideoAttrValueModel {
    @SerializedName("a")
    private String attr_id;
    @SerializedName("b")
    private String attr_value_id;

    public void setAttr_id(String attr_id) {
        this.attr_id = attr_id;
    }

    public void setAttr_value_id(String attr_value_id) {
        this.attr_value_id = attr_value_id;
    }
}
