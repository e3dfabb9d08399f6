/*
 * String keys for the book, audio and video search tabs. @StringDef lets lint accept only these
 * three wherever it is applied.
 */
package com.calneria.nordarix.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({SearchTabType.BOOK,SearchTabType.AUDIO, SearchTabType.VIDEO})
public @interface SearchTabType {
    public  String BOOK="book";
    public  String AUDIO="audio";
    public  String VIDEO="video";
}
