/*
 * Holds the answered questions of one quiz run in a process-wide singleton: addQuestion appends to
 * a right list and a wrong list, setTotal stores a count chosen by the caller, and clearQuestion
 * resets everything. Both lists are created on first use, so their getters return null before any
 * add and again after a clear.
 */
package com.alvimex.book.utils;

import com.alvimex.book.bean.Question;

import java.util.ArrayList;
import java.util.List;

public class WrongListManager {
    private static final String TAG = "WrongListManager";
    /**
     * Used only to serialize creation of the singleton.
     */
    private static final byte[] sLock = new byte[0];
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile WrongListManager instance = null;

    private List<Question> wrongList;
    private List<Question> rightList;

    /**
     * Not derived from the list sizes; it holds whatever setTotal was last given, and 0 after
     * clearQuestion.
     */
    private int total;

    private WrongListManager() {
    }

    public static WrongListManager getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new WrongListManager();
                }
            }
        }
        return instance;
    }

    public void setTotal(int total) {
        this.total = total;
    }
    public int getTotal() {
        return this.total;
    }

    /**
     * Either argument may be null: addQuestion(q, null) appends q to the right list only, and the
     * same question added twice appears twice.
     */
    public void addQuestion(Question rightQuestion, Question wrongQuestion) {
        if (rightQuestion != null) {
            if (rightList == null) {
                rightList = new ArrayList<>();
            }
            rightList.add(rightQuestion);
        }
        if (wrongQuestion != null) {
            if (wrongList == null) {
                wrongList = new ArrayList<>();
            }
            wrongList.add(wrongQuestion);
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later adds and a later clear.
     */
    public List<Question> getWrongQuestion() {
        return wrongList;
    }
    public List<Question> getRightQuestion() {
        return rightList;
    }

    /**
     * Lists are emptied before being dropped, so anyone still holding one from a getter sees it
     * empty, while new getter calls return null.
     */
    public void clearQuestion() {
        if (rightList != null) {
            rightList.clear();
            rightList = null;
        }
        if (wrongList != null) {
            wrongList.clear();
            wrongList = null;
        }
        this.total = 0;
    }
}
