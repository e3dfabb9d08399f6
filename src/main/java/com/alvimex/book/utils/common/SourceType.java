/*
 * Groups string constants naming source kinds; SOURCE retention means the annotation itself is
 * dropped at compile time.
 */
package com.alvimex.book.utils.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SourceType {

    String SHARE = "share";

    String VIDEO = "video";

    String PAY = "pay";

    String CN_WORD = "cnWord";

    String EN_WORD = "enWord";

}
