/*
 * Holds a single public boolean flag named speech; no other state.
 */
package com.alvimex.book.event;

public class SpeechEvaluationEvent {

    public boolean speech;

    public SpeechEvaluationEvent(boolean speech) {
        this.speech = speech;
    }
}
