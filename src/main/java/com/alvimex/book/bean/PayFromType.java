/*
 * String constants naming where a payment begins, kept as a source-only annotation so they exist
 * only at compile time.
 */
package com.alvimex.book.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *备注: 付费的来源
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PayFromType {
    String DETAIL = "detail";
    String UNIT_WORD = "unitWord";
    String LISTENER = "listener";
    String SCAN_BOOK = "scanBook";
}
