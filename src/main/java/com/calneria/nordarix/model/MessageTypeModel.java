/*
 * Read-only pair of a type key and its display name.
 */
package com.calneria.nordarix.model;

public class MessageTypeModel {
    private String type;
    private String name;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
