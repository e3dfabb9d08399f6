/*
 * A book row that carries its ids, name, title and a highlight flag, with every field writable.
 * The list of lesson sub-items and the expanded state come from AbstractExpandableItem. Its item
 * type is constant, so only the fields tell one book row from another.
 */
package com.calneria.nordarix.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A book row of the audio list; its lessons (AudioModel) are the sub-items shown when expanded.
 */
public class Level0Item extends AbstractExpandableItem<AudioModel> implements MultiItemEntity {
    private String title;
    /**
     * Together with bookId this names the book the row's lessons belong to.
     */
    private String publishingId;
    private String bookId;
    private String bookName;
    /**
     * Starts false and changes only through setHightLight; nothing in this class reads it.
     */
    private boolean hightLight;

    /**
     * BottomSheetAdapter.TYPE_LEVEL_0; the lessons below report TYPE_LEVEL_1.
     */
    @Override
    public int getItemType() {
        // Constant for every book row, whatever its fields hold, so all books share one view type.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublishingId() {
        return publishingId;
    }

    public void setPublishingId(String publishingId) {
        this.publishingId = publishingId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public boolean isHightLight() {
        return hightLight;
    }

    public void setHightLight(boolean hightLight) {
        this.hightLight = hightLight;
    }
}
