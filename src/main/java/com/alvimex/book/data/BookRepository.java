/*
 * Singleton that answers each BookDataSource call from the database helper, a local source or a
 * remote source. Cached reads (sentences, lessons with audio or words, book detail) query the
 * database as soon as the method is called. A usable result is wrapped in a Flowable that emits
 * once and completes; otherwise the call goes to the remote source. Permission checks choose
 * remote or local by forceUpdate and network state, words by status come only from the local
 * source, and the remaining calls go straight to the remote source.
 */
package com.alvimex.book.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.data.local.BookLocalDataSource;
import com.alvimex.book.data.remote.BookRemoteDataSource;
import com.alvimex.book.utils.common.NetworkUtils;

import archive.ArchiveException;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class BookRepository implements BookDataSource {

    /**
     * Shared by every caller after the first getInstance, and only the application context from
     * that first call is kept.
     */
    @Nullable
    private static BookRepository INSTANCE = null;

    @NonNull
    private final BookDataSource mBookRemoteDataSource;
    @NonNull
    private final BookDataSource mBookLocalDataSource;
    private final Context mContext;

    /**
     * Both sources come from their own getInstance calls and receive the application context that
     * getInstance supplies.
     */
    private BookRepository(Context context) {
        mContext        = context;
        mBookRemoteDataSource = BookRemoteDataSource.getInstance(context);
        mBookLocalDataSource  = BookLocalDataSource.getInstance(context);
    }

    /**
     * Double-checked locking creates the instance once; later calls return it and ignore their
     * context argument.
     */
    public static BookRepository getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BookRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BookRepository(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public Flowable<List<Sentence>> loadSentences(String bookId, String lessonId, final int pageIndex,
                                                  int sentenceCount) {
        // the page has no sentences
        if(sentenceCount == 0) {
            // Emits an empty list and completes without touching the database or the network.
            return Flowable.create(flowableEmitter -> {
                try {
                    flowableEmitter.onNext(Collections.emptyList());
                    flowableEmitter.onComplete();
                } catch (Exception e) {
                    flowableEmitter.onError(e);
                }
            }, BackpressureStrategy.BUFFER);
        }

        // The cached page is used only when its stored count equals the expected count; for
        // example, an expected 5 with 4 stored rows, or with 0 stored rows, falls through to the
        // remote source.
        int dbSentenceCount = BooksDBOpenHelper.getInstance().queryPageSentenceCount(bookId, pageIndex);
        if(dbSentenceCount > 0 && dbSentenceCount == sentenceCount) {
            final List<Sentence> sentences = BooksDBOpenHelper.getInstance().querySentences(bookId, pageIndex);
            // If the count matches but no sentence rows come back, the method still falls back to
            // the remote load.
            if(sentences != null && !sentences.isEmpty()) {
                return Flowable.create(flowableEmitter -> {
                    try {
                        flowableEmitter.onNext(sentences);
                        flowableEmitter.onComplete();
                    } catch (Exception e) {
                        flowableEmitter.onError(e);
                    }
                }, BackpressureStrategy.BUFFER);
            }
        }
        return mBookRemoteDataSource.loadSentences(bookId, lessonId, pageIndex, sentenceCount);
    }

    /**
     * This update method, and the sound-generation and scan methods after it, forward directly to
     * the remote source with no database lookup in this class.
     */
    @Override
    public Flowable<List<Sentence>> updateScanBookSentences(String bookId, int pageIndex, List<Sentence> pageSentences, List<Sentence> sentences) {
        return mBookRemoteDataSource.updateScanBookSentences(bookId, pageIndex, pageSentences, sentences);
    }

    @Override
    public Flowable<BookDetail> updateBookData(String bookId) {
        return mBookRemoteDataSource.updateBookData(bookId);
    }

    @Override
    public Flowable<Result<List<Sentence>>> generateSounds(String bookId, int pageNo, List<Sentence> sentences) {
        return mBookRemoteDataSource.generateSounds(bookId, pageNo, sentences);
    }

    @Override
    public Flowable<Page> scanBook(String bookId, File image) {
        return mBookRemoteDataSource.scanBook(bookId, image);
    }

    /**
     * With forceUpdate the remote source loads the lessons; otherwise only the database is read
     * and no remote call is made.
     */
    @Override
    public Flowable<List<Lesson>> loadLessonWithAudio(boolean forceUpdate, String bookId, String bookPath) {
        if(forceUpdate) {
            return mBookRemoteDataSource.loadLessonWithAudio(forceUpdate, bookId, bookPath);
        } else {

            // The query runs on the calling thread when the method is invoked, not when the
            // Flowable is subscribed.
            final List<Lesson> lessons = BooksDBOpenHelper.getInstance().queryLessonWithAudio(bookId);

            return Flowable.create(flowableEmitter -> {
                try {
                    if (lessons != null && !lessons.isEmpty()) {
                        flowableEmitter.onNext(lessons);
                    } else {
                        // An empty or null cache is reported as an ArchiveException error, not as
                        // an empty list, so subscribers must handle it in onError.
                        flowableEmitter.onError(new ArchiveException());
                    }
                    flowableEmitter.onComplete();
                } catch (Exception e) {
                    flowableEmitter.onError(e);
                }
            }, BackpressureStrategy.BUFFER);
        }
    }

    /**
     * Like loadWords, loadVoiceTimbre, loadUnitWord and loadBookParam below, this forwards to the
     * remote source without checking the database.
     */
    @Override
    public Flowable<List<Lesson>> loadWordChinese(boolean forceUpdate, String bookId) {
        return mBookRemoteDataSource.loadWordChinese(forceUpdate, bookId);
    }

    /**
     * Filtering by status is served only by the local source.
     */
    @Override
    public Flowable<List<Lesson>> loadWordsByStatus(String bookId, int status) {
        return mBookLocalDataSource.loadWordsByStatus(bookId, status);
    }

    /**
     * forceUpdate does not bypass the cache here: a non-empty database result is always returned,
     * and the flag only reaches the remote source.
     */
    @Override
    public Flowable<List<Lesson>> loadLessonWithWords(boolean forceUpdate, String bookId) {
        final List<Lesson> lessons = BooksDBOpenHelper.getInstance().queryLessonWithWords(bookId);
        if(lessons != null && !lessons.isEmpty()) {
            return Flowable.create(flowableEmitter -> {
                try {
                    flowableEmitter.onNext(lessons);
                    flowableEmitter.onComplete();
                } catch (Exception e) {
                    flowableEmitter.onError(e);
                }
            }, BackpressureStrategy.BUFFER);
        }
        return mBookRemoteDataSource.loadLessonWithWords(forceUpdate, bookId);
    }

    @Override
    public Flowable<List<Word>> loadWords(boolean forceUpdate, String bookId, String lessonId) {
        return mBookRemoteDataSource.loadWords(forceUpdate, bookId, lessonId);
    }

    @Override
    public Flowable<List<VoiceTimbre>> loadVoiceTimbre() {
        return mBookRemoteDataSource.loadVoiceTimbre();
    }

    @Override
    public Flowable<UnitWordBean> loadUnitWord(String bookId, String lessonId) {
        return mBookRemoteDataSource.loadUnitWord(bookId, lessonId);
    }

    @Override
    public Flowable<BookDetail> loadBookDetail(boolean forceUpdate, String bookId, String path) {
        // A cached detail counts only if it has both pages and lessons; a detail with lessons but
        // no pages, for example, is reloaded from the remote source.
        if(!forceUpdate) {
            final BookDetail bookDetail = BooksDBOpenHelper.getInstance().queryBookDetail(bookId);
            if(bookDetail != null && bookDetail.getPages() != null && !bookDetail.getPages().isEmpty()
                    && bookDetail.getLessons() != null && !bookDetail.getLessons().isEmpty()) {
                return Flowable.create(flowableEmitter -> {
                    try {
                        flowableEmitter.onNext(bookDetail);
                        flowableEmitter.onComplete();
                    } catch (Exception e) {
                        flowableEmitter.onError(e);
                    }
                }, BackpressureStrategy.BUFFER);
            }
        }
        return mBookRemoteDataSource.loadBookDetail(forceUpdate, bookId, path);
    }

    @Override
    public Flowable<BookDevice> loadBookPermission(boolean forceUpdate, String bookId, String path) {
        // The remote source is used only when forceUpdate is set and NetworkUtils reports a
        // connection; offline or unforced calls use the local source.
        if(forceUpdate && NetworkUtils.isNetworkConnected(mContext)) {
            return mBookRemoteDataSource.loadBookPermission(forceUpdate, bookId, path);
        } else {
            return mBookLocalDataSource.loadBookPermission(forceUpdate, bookId, path);
        }
    }

    @Override
    public Flowable<ParamModel> loadBookParam(String bookId, String lessonId) {
        return mBookRemoteDataSource.loadBookParam(bookId, lessonId);
    }

}
