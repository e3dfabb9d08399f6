/*
 * Two string constants, each equal to its own name, that tell a trial read from a formal
 * follow-along read.
 */
package com.alvimex.book.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *备注: 朗读类型，试读还是正式跟读
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ReadType {
    String TRIAL_READ = "TRIAL_READ"; //试读
    String FORMAL_READ = "FORMAL_READ"; //跟读
}
