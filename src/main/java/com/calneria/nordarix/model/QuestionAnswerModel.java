/*
 * Read-only question and answer pair, both plain Strings.
 */
package com.calneria.nordarix.model;

public class QuestionAnswerModel {
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
