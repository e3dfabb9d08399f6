/*
 * Three subject codes as string constants, each equal to its constant name, kept only at source
 * level.
 */
package com.alvimex.book.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *备注: 科目
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SubjectType {
    String EN = "EN";
    String CN = "CN";
    String MATH = "MATH";
}
