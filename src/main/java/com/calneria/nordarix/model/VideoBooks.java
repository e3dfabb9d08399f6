/*
 * Groups video books under one date string, which getSuspensionTag returns as the tag.
 * isShowSuspension returns true for every instance, so each group always reports that its tag
 * should be shown.
 */
package com.calneria.nordarix.model;

import com.calneria.nordarix.widget.itemDecoration.SuspensionItem;

import java.util.List;

public class VideoBooks implements SuspensionItem {
    private String date;
    private List<VideoBookModel> bookList;

    @Override
    public String getSuspensionTag() {
        return date;
    }

    @Override
    public boolean isShowSuspension() {
        return true;
    }

    public List<VideoBookModel> getBookList() {
        return bookList;
    }

    public String getDate() {
        return date;
    }

    public void setBookList(List<VideoBookModel> bookList) {
        this.bookList = bookList;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
