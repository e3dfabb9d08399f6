/*
 * Int codes for sentence kinds: record, read, choose, fill, choose-match and applied problem.
 * @IntDef lets lint accept only these codes wherever the annotation is applied.
 */
package com.calneria.nordarix.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 句子类型
 */
@IntDef({SentenceKindId.SENTENCE_RECORD_KIND_ID,SentenceKindId.SENTENCE_READ_KIND_ID,SentenceKindId.SENTENCE_CHOOSE_KIND_ID,SentenceKindId.SENTENCE_FILL_KIND_ID,SentenceKindId.SENTENCE_CHOOSE_MATCH,SentenceKindId.SENTENCE_APPLIED_PROBLEM})
@Retention(RetentionPolicy.SOURCE)
public @interface SentenceKindId {
    public int SENTENCE_RECORD_KIND_ID = 1;
    public int SENTENCE_READ_KIND_ID = 2;
    public int SENTENCE_CHOOSE_KIND_ID = 3;
    public int SENTENCE_FILL_KIND_ID = 4;
    public int SENTENCE_CHOOSE_MATCH = 5;
    // The codes skip 6, so lint flags 6 wherever this annotation applies; the applied-problem kind
    // is 7.
    public int SENTENCE_APPLIED_PROBLEM = 7;

}
