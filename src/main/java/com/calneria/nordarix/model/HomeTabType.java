/*
 * String keys for the three home tabs: book list, collect and mine. @StringDef lets lint accept
 * only these wherever the annotation is used.
 */
package com.calneria.nordarix.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({HomeTabType.BookList, HomeTabType.Collect, HomeTabType.Mine})
public @interface HomeTabType {
    String BookList="booklist";
    String Collect="collect";
    String Mine="mine";
}
