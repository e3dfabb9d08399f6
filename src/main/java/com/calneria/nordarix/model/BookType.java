/*
 * Int constants naming how a book is built: one mp3 per unit, one per sentence, high quality or
 * self-made. @IntDef lets lint accept only 1 to 4 wherever it is applied.
 */
package com.calneria.nordarix.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({BookType.ONE_UNIT_ONE_MP3, BookType.ONE_SENTENCE_ONE_MP3, BookType.HIGH_QUALITY, BookType.MAKE_BOOK})
public @interface BookType {
    /**
     * 一个单元读一遍mp3
     */
    int ONE_UNIT_ONE_MP3 = 1;
    /**
     * 每个句子读一遍
     */
    int ONE_SENTENCE_ONE_MP3 = 2;
    /**
     * 高清绘本
     */
    int HIGH_QUALITY = 3;
    /**
     * 自制绘本
     */
    int MAKE_BOOK = 4;
}
