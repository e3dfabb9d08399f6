/*
 * Adds no fields; usable wherever an UpdateMakeBookEvent is expected.
 */
package holders;

import com.alvimex.book.event.UpdateMakeBookEvent;

public class MakeBookUpdateEvent extends UpdateMakeBookEvent {
}
