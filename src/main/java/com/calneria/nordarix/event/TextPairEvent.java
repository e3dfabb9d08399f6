/*
 * Holds a name and a description string; with no constructor, both stay null until their setters
 * run.
 */
package com.calneria.nordarix.event;

public class TextPairEvent {

    private String name;
    private String description;

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }
}
