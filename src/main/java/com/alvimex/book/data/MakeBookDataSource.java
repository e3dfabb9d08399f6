package com.alvimex.book.data;

import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.MakeBookModel;
import com.calneria.nordarix.model.Result;
import com.alvimex.book.bean.Sentence;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Operations on books the user builds. loadMakeBookSentence is overloaded: one form lists
 * sentences by bookId and pageId, the other fetches a single sentence by page and sentence
 * id.
 */
public interface MakeBookDataSource {

    Flowable<List<MakeBookModel>> loadMakeBook(int[] status);

    Flowable<List<Sentence>> loadMakeBookSentence(String bookId, String pageId);

    Flowable<Sentence> loadMakeBookSentence(String bookId, String pageId, long sentenceId);

    Flowable<List<Lesson>> loadMakeBookLesson(String bookId);

    Flowable<MakeBookModel> loadBook(String bookId);

    Flowable<MakeBookModel> reEditBook(String bookId);

    Flowable<Result> deleteMakeBook(String bookId);

    Flowable<Integer> updateMakeBook(MakeBookModel makeBook);

    Flowable<Integer> updateMakeBookSentence(Sentence sentence);

    Flowable<Result> exportBook(String bookId, boolean keep);

    Flowable<Result> exportBook2Local(String bookId, String fileName);

}
