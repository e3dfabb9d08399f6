/*
 * Pairs a list of books with a current book. Both start null and are set separately, so nothing
 * makes the current book a member of the list.
 */
package com.calneria.nordarix.event;

import com.calneria.nordarix.model.Book;

import java.util.List;

public class BookListEvent {

    private Book currentBook;
    private List<Book> books;

    public List<Book> getBooks() {
        return books;
    }

    public Book getCurrentBook() {
        return currentBook;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }

    public void setCurrentBook(Book currentBook) {
        this.currentBook = currentBook;
    }
}
