/*
 * Holds a tag name and a kind that starts as "tag" until setKind overwrites it.
 */
package com.calneria.nordarix.model;

public class XMLYTag {
    private String kind = "tag"; // 默认表明该项是一个标签节点
    private String tag_name;


    public String getKind() {
        return kind;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }
}
