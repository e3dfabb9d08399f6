/*
 * Read-only top-level video category given by an id and a name.
 */
package com.calneria.nordarix.model;

public class VideoCategoryModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
