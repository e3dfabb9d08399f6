/*
 * Holds one Book, given at construction and replaceable through setBook.
 */
package com.calneria.nordarix.event;

import com.calneria.nordarix.model.Book;

public class BookEvent {
    private Book book;

    public BookEvent(Book book){
        this.book = book;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }
}
