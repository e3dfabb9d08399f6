/*
 * Marker type for anything the player can queue and play.
 */
package com.alvimex.book.player;

public interface MediaResource {
}
