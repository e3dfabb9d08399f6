/*
 * Holds a single public boolean flag named show; no other state.
 */
package com.alvimex.book.event;

public class UpdateTranslationEvent {

    public boolean show;

    public UpdateTranslationEvent(boolean show) {
        this.show = show;
    }
}
