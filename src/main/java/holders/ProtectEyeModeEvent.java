/*
 * Adds no fields; usable wherever an UpdateEyeModeEvent is expected.
 */
package holders;

import com.alvimex.book.event.UpdateEyeModeEvent;

public class ProtectEyeModeEvent extends UpdateEyeModeEvent {
}
