package com.alvimex.book.bean;

/**
 * The device a book is bound to and the period it may be read (v2/book/permission).
 */
public class BookDevice {
    private String bookId;
    private String device;
    private String period;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
