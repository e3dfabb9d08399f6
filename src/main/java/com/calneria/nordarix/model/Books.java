package com.calneria.nordarix.model;

import com.calneria.nordarix.widget.itemDecoration.SuspensionItem;

import java.util.List;

/**
 * Groups textbooks under a date string, as VideoBooks does for video books. The date doubles as
 * the sticky header tag.
 */
public class Books implements SuspensionItem {
    private String date;
    private List<Book> bookList;

    @Override
    public String getSuspensionTag() {
        return date;
    }

    @Override
    public boolean isShowSuspension() {
        return true;
    }

    public List<Book> getBookList() {
        return bookList;
    }

    public String getDate() {
        return date;
    }

    public void setBookList(List<Book> bookList) {
        this.bookList = bookList;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
