package com.calneria.nordarix.model.makebook;

import com.alvimex.book.bean.Sentence;

/**
 * A sentence of a made book; the same fields as a book sentence.
 */
public class MakeBookSentenceModel extends Sentence {
}
