/*
 * Adds four fields to XMLYAlbumList, each with a getter and setter that store or return the value
 * unchanged; the two int fields read 0 and the two Strings null until set.
 */
package com.calneria.nordarix.model;

public class XMLYAlbumListHot extends XMLYAlbumList {

    private int calc_dimension;
    private String show_name;
    /**
     * Stored independently of attr_value; neither setter touches the other field.
     */
    private int attr_key;
    private String attr_value;

    public int getAttr_key() {
        return attr_key;
    }

    public String getAttr_value() {
        return attr_value;
    }

    public int getCalc_dimension() {
        return calc_dimension;
    }

    public String getShow_name() {
        return show_name;
    }

    public void setAttr_key(int attr_key) {
        this.attr_key = attr_key;
    }

    public void setAttr_value(String attr_value) {
        this.attr_value = attr_value;
    }

    public void setCalc_dimension(int calc_dimension) {
        this.calc_dimension = calc_dimension;
    }

    public void setShow_name(String show_name) {
        this.show_name = show_name;
    }
}
