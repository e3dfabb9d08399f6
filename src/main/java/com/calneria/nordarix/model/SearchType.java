/*
 * String keys for word, video and hanYu searches. @StringDef limits annotated values to these,
 * including the exact casing of "hanYu".
 */
package com.calneria.nordarix.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({SearchType.WORD,SearchType.VIDEO, SearchType.HANYU})
public @interface SearchType {
    public  String WORD="word";
    public  String VIDEO="video";
    public  String HANYU="hanYu";

}
