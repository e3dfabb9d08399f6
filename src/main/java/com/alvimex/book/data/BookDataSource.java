/*
 * Contract for loading and updating book content as RxJava Flowable streams: lessons, words,
 * sentences, book detail, permissions, voice timbres and parameters, plus scanning a page image
 * and generating sounds. BookRepository implements it and holds two more implementations, one
 * remote and one local. For each call it picks one of these or its own database.
 */
package com.alvimex.book.data;

import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.BookDevice;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.ParamModel;
import com.calneria.nordarix.model.Result;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.UnitWordBean;
import com.alvimex.book.bean.VoiceTimbre;
import com.alvimex.book.bean.Word;

import io.reactivex.Flowable;

import java.io.File;
import java.util.List;

public interface BookDataSource {

    Flowable<List<Lesson>> loadLessonWithAudio(boolean forceUpdate, String bookId, String bookPath);

    Flowable<List<Lesson>> loadWordChinese(boolean forceUpdate, String bookId);

    Flowable<List<Lesson>> loadWordsByStatus(String bookId, int status);

    Flowable<List<Lesson>> loadLessonWithWords(boolean forceUpdate, String bookId);

    Flowable<List<Word>> loadWords(boolean forceUpdate, String bookId, String lessonId);

    Flowable<List<VoiceTimbre>> loadVoiceTimbre();

    Flowable<UnitWordBean> loadUnitWord(String bookId, String lessonId);

    Flowable<BookDetail> loadBookDetail(boolean forceUpdate, String bookId, String bookPath);

    Flowable<BookDevice> loadBookPermission(boolean forceUpdate, String bookId, String path);

    Flowable<ParamModel> loadBookParam(String bookId, String lessonId);

    /**
     * BookRepository treats sentenceCount as the number of sentences expected on the page: zero
     * gives an empty list, and a stored count that matches lets cached rows be used.
     */
    Flowable<List<Sentence>> loadSentences(String bookId, String lessonId, int pageIndex, int sentenceCount);

    Flowable<List<Sentence>> updateScanBookSentences(String bookId, int pageIndex, List<Sentence> pageSentences, List<Sentence> sentences);

    Flowable<BookDetail> updateBookData(String bookId);

    Flowable<Result<List<Sentence>>> generateSounds(String bookId, int pageNo, List<Sentence> sentences);

    Flowable<Page> scanBook(String bookId, File image);
}
