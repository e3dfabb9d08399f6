/*
 * Empty marker class with no fields; only its type carries meaning.
 */
package com.alvimex.book.event;

public class UpdateMakeSentenceEvent {
}
