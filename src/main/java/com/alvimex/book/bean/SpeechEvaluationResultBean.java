package com.alvimex.book.bean;

/**
 * Stored or received speech scoring reply; result holds the scores.
 */
public class SpeechEvaluationResultBean {
    private SpeechEvaluationBean result;

    public SpeechEvaluationBean getResult() {
        return result;
    }
}
