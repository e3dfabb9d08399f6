/*
 * Adds no fields; usable wherever an UpdateBookshelfEvent is expected.
 */
package holders;

import com.alvimex.book.event.UpdateBookshelfEvent;

public class BookListRefreshEvent2 extends UpdateBookshelfEvent {
}
