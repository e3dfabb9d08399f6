/*
 * Carries no data; only its type tells it apart.
 */
package event;

public class SentenceClickEvent {
}
