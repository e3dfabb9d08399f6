package com.calneria.nordarix.model.makebook;

import com.alvimex.book.bean.Page;
import java.util.List;

/**
 * A page of a made book with its sentences.
 */
public class MakeBookPageModel extends Page {
    private List<MakeBookSentenceModel> sentenceList;

    public List<MakeBookSentenceModel> getSentenceList() {
        return sentenceList;
    }
}
