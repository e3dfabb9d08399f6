/*
 * Read-only category with an int id and a name; the name key can be category_name or categoryName
 * in the received JSON.
 */
package com.calneria.nordarix.model;

import com.google.gson.annotations.SerializedName;

public class XMLYCategory {
    private int id;
    @SerializedName(value = "category_name", alternate = "categoryName")
    private String category_name;

    public int getId() {
        return id;
    }

    public String getCategory_name() {
        return category_name;
    }
}
