/*
 * Int constants 0, 1 and 2 name a word's status and are kept only at source level.
 */
package com.alvimex.book.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface WordStatus {
    int NORMAL = 0;
    int GET = 1;
    int ERROR = 2;
}
