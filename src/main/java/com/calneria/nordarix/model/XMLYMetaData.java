/*
 * Holds a display_name, a kind and a list of XMLYAttributes, all with pass-through getters and
 * setters.
 */
package com.calneria.nordarix.model;

import java.util.List;

public class XMLYMetaData {

    private String display_name;
    private String kind;
    private List<XMLYAttributes> attributes;


    public List<XMLYAttributes> getAttributes() {
        // Returns the stored list itself, so changes made by the caller show up here; it is null
        // until set.
        return attributes;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getKind() {
        return kind;
    }

    public void setAttributes(List<XMLYAttributes> attributes) {
        this.attributes = attributes;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}
