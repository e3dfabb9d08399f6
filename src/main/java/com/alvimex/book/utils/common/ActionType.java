/*
 * Holds string constants naming action kinds in an annotation kept only in source, adding no
 * runtime metadata.
 */
package com.alvimex.book.utils.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ActionType {
    public static final String VIDEO = "video";
    public static final String EN_WORD = "enWord";
    public static final String CN_WORD = "cnWord";
    public static final String PAY = "pay";
    public static final String SHARE = "share";
}
