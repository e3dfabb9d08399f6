/*
 * Offers a static notifyProgress entry point taking a SentencePlayer listener, a sub-sentence
 * index and a position.
 */
package com.alvimex.book.player;

public final class SentenceProgressHelper {

    public static void notifyProgress(SentencePlayer.SentenceListener listener,
                                      int index, int position) {
    }
}
