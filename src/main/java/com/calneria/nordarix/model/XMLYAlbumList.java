/*
 * One page of albums together with its paging numbers.
 */
package com.calneria.nordarix.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * One page of albums from audio/albums/list or audio/metadata/albums.
 */
public class XMLYAlbumList {
    private List<XMLYAlbum> albums;
    /**
     * Each paging field accepts a snake_case or a camelCase key. Gson tries the primary name and
     * the alternate when reading, and writes only the primary name.
     */
    @SerializedName(value = "category_id", alternate = "categoryId")
    private int category_id;
    /**
     * The server's value is stored as sent, not computed: with total_count 45 and 20 albums per
     * page it would be 3.
     */
    @SerializedName(value = "total_page", alternate = "totalPage")
    private int total_page;
    @SerializedName(value = "total_count", alternate = "totalCount")
    private int total_count;
    @SerializedName(value = "current_page", alternate = "currentPage")
    private int current_page;

    public List<XMLYAlbum> getAlbums() {
        return albums;
    }

    public int getCategory_id() {
        return category_id;
    }

    public int getTotal_page() {
        return total_page;
    }

    public int getTotal_count() {
        return total_count;
    }

    public int getCurrent_page() {
        return current_page;
    }
}
