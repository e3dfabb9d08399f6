/*
 * Source-only int constants naming kinds of book, numbered 1 through 6; source retention leaves
 * nothing in compiled classes.
 */
package com.alvimex.book.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *备注: 书本类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BookType {

    int ONE_UNIT_ONE_MP3 = 1;
    int ONE_SENTENCE_ONE_MP3 = 2;
    int HIGH_QUALITY = 3;
    int MAKE_BOOK = 4;
    int PICTURE_BOOK = 5;
    int SCAN_BOOK = 6;
}
