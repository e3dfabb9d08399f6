/*
 * String constants naming content sources, six in all, retained only in source so nothing remains
 * at runtime.
 */
package com.alvimex.book.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *备注: 来源：听力，电子书，听读书
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SourceType {
    String BOOK = "book";
    String WORD_EXERCISE = "wordExercise";
    String AUDIO = "audio";
    String VIDEO = "video";
    String LISTEN = "listen";
    String PIC_BOOK = "picBook";
}
