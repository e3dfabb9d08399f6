/*
 * Holds one process-wide set of normal and review questions plus a position into them, created
 * lazily through getInstance. Both lists start as null. They are created on the first non-null add
 * and set back to null by clear, so callers of the getters must handle a null list.
 */
package com.alvimex.book.utils;

import com.alvimex.book.bean.Question;

import java.util.ArrayList;
import java.util.List;

public class QuestionCache {
    private static final String TAG = "r";
    /**
     * A zero-length array used only as the monitor while the instance is created.
     */
    private static final byte[] LOCK = new byte[0];

    private List<Question> normalQuestions;
    private List<Question> reviewQuestions;
    private int currentIndex;

    // 双重检查锁定（Double-Checked Locking）确保多线程环境下单例的线程安全性 
    // volatile关键字确保instance的赋值操作不会被指令重排序优化
    public volatile static QuestionCache instance;

    private QuestionCache() {
    }

    public static QuestionCache getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new QuestionCache();
                }
            }
        }
        return instance;
    }

    /**
     * Either argument may be null. Each non-null one is appended to its own list, so the two lists
     * can grow to different lengths.
     */
    public void addQuestions(Question question, Question reviewQuestion) {
        if (question != null) {
            if (normalQuestions == null) {
                normalQuestions = new ArrayList<>();
            }
            normalQuestions.add(question);
        }
        if (reviewQuestion != null) {
            if (this.reviewQuestions == null) {
                this.reviewQuestions = new ArrayList<>();
            }
            this.reviewQuestions.add(reviewQuestion);
        }
    }

    /**
     * Lists are emptied before being dropped, so a caller still holding a list from a getter sees
     * it empty too; the position returns to 0.
     */
    public void clear() {
        if (normalQuestions != null) {
            normalQuestions.clear();
            normalQuestions = null;
        }
        if (reviewQuestions != null) {
            reviewQuestions.clear();
            reviewQuestions = null;
        }
        currentIndex = 0;
    }

    /**
     * Returns the field itself, so changes made through it change the cache.
     */
    public List<Question> getNormalQuestions() {
        return normalQuestions;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<Question> getReviewQuestions() {
        return reviewQuestions;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
