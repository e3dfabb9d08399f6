/*
 * Holds SMS type strings as constants; SOURCE retention drops the annotation after compiling, so
 * only the inlined strings remain.
 */
package com.calneria.nordarix.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SmsType {
    String register = "register";
    String QUICK_LOGIN = "quickLogin";
    String MODIFY_PASSWORD = "modifyPassword";
    String BIND_PHONE = "bindPhone";
    String CLOSE_ACCOUNT = "closeAccount";
}
