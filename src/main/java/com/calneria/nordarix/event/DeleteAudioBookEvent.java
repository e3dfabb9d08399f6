package com.calneria.nordarix.event;

import com.calneria.nordarix.model.Book;

/**
 * An audio book was removed from the listening list; as a BookEvent it also reaches the player.
 */
public class DeleteAudioBookEvent extends BookEvent {
    public DeleteAudioBookEvent(Book book) {
        super(book);
    }
}
