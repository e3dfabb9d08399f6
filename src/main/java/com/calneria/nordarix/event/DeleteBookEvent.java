/*
 * A book was deleted; it travels as a BookChangedEvent carrying that book.
 */
package com.calneria.nordarix.event;

import com.calneria.nordarix.model.Book;

public class DeleteBookEvent extends BookChangedEvent {
    public DeleteBookEvent(Book book) {
        super(book);
    }
}
