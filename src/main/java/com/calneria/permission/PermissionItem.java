/*
 * Serializable pair of an Android permission name and a display description; the one-argument
 * constructor leaves description null.
 */
package com.calneria.permission;

import java.io.Serializable;

public class PermissionItem implements Serializable {
    public String permission;
    public String description;

    public PermissionItem(String permission, String description) {
        this.permission = permission;
        this.description = description;
    }

    public PermissionItem(String permission) {
        this.permission = permission;
    }
}
