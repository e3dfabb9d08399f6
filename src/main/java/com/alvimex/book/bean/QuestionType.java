/*
 * String constants naming word exercise kinds; each value is the lowercase, underscore-separated
 * form of its constant name.
 */
package com.alvimex.book.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *备注: 单词习题类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface QuestionType {
    String CHINESE_FROM_ENGLISH = "chinese_from_english";  //英听中
    String ENGLISH_FROM_CHINESE = "english_from_chinese";  //中听英
    String LISTENER = "listener";
}
