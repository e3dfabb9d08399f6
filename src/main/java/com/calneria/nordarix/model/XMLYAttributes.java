/*
 * An attribute option with an id, a key, a value and a display name from JSON, plus a local check
 * flag for selection.
 */
package com.calneria.nordarix.model;

import com.google.gson.annotations.SerializedName;

public class XMLYAttributes {
    private int id;
    /**
     * Like the other keys, it accepts snake_case or camelCase on input through the alternate name.
     */
    @SerializedName(value = "attr_key", alternate = "attrKey")
    private String attr_key;
    @SerializedName(value = "attr_value", alternate = "attrValue")
    private String attr_value;
    @SerializedName(value = "display_name", alternate = "displayName")
    private String display_name;
    /**
     * check has no SerializedName, so Gson maps it by field name, and it stays false when the JSON
     * lacks it.
     */
    private boolean check;

    public int getId() {
        return id;
    }

    public String getAttr_key() {
        return attr_key;
    }

    public String getAttr_value() {
        return attr_value;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
