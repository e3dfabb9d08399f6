/*
 * Mutable option in a list of payment methods: an id, a name, a resource id, a check flag for the
 * chosen entry and a tag. Every field has a setter.
 */
package com.calneria.nordarix.model;

public class PayTypeModel {
    private String id;
    private String name;
    /**
     * An int resource id, so the image comes from app resources rather than a URL.
     */
    private int resId;
    /**
     * Plain boolean, false until setCheck is called.
     */
    private boolean check;
    private String tag;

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

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
