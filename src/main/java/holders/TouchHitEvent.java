package holders;

import com.alvimex.book.event.UpdateTouchHintEvent;

/**
 * The touch-hint setting changed; as an UpdateTouchHintEvent it also reaches the textbook pages.
 */
public class TouchHitEvent extends UpdateTouchHintEvent {
}
