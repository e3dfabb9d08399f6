/*
 * Lazily created singleton implementing the make-book data source on the remote side. It keeps the
 * context from the first getInstance call after passing it through NullChecks. None of its
 * operations sends a request: each returns null rather than a Flowable, so any caller must check
 * the result before subscribing or chaining operators on it.
 */
package com.alvimex.book.data.remote;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.MakeBookModel;
import com.calneria.nordarix.model.Result;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.data.MakeBookDataSource;
import com.alvimex.book.utils.common.NullChecks;

import io.reactivex.Flowable;

import java.util.List;

public class MakeBookRemoteDataSource implements MakeBookDataSource {

    private static MakeBookRemoteDataSource instance = null;
    private final Context context;

    private MakeBookRemoteDataSource(@NonNull Context context) {
        this.context = NullChecks.requireNonNullWithMessage(context, "context cannot be null");
    }

    /**
     * Double-checked lazy creation locked on this class; later calls return the first instance and
     * ignore their context argument.
     */
    public static MakeBookRemoteDataSource getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (MakeBookRemoteDataSource.class) {
                if (instance == null) {
                    instance = new MakeBookRemoteDataSource(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null, so calling any operator on the result throws NullPointerException.
     */
    @Override
    public Flowable<Result> deleteMakeBook(String bookId) {
        return null;
    }

    @Override
    public Flowable<Result> exportBook(String bookId, boolean keep) {
        return null;
    }

    @Override
    public Flowable<Result> exportBook2Local(String bookId, String fileName) {
        return null;
    }

    @Override
    public Flowable<MakeBookModel> loadBook(String bookId) {
        return null;
    }

    @Override
    public Flowable<List<MakeBookModel>> loadMakeBook(int[] status) {
        return null;
    }

    @Override
    public Flowable<List<Lesson>> loadMakeBookLesson(String bookId) {
        return null;
    }

    @Override
    public Flowable<List<Sentence>> loadMakeBookSentence(String bookId, String pageId) {
        return null;
    }

    @Override
    public Flowable<Sentence> loadMakeBookSentence(String bookId, String pageId, long sentenceId) {
        return null;
    }

    @Override
    public Flowable<MakeBookModel> reEditBook(String bookId) {
        return null;
    }

    @Override
    public Flowable<Integer> updateMakeBook(MakeBookModel makeBook) {
        return null;
    }

    @Override
    public Flowable<Integer> updateMakeBookSentence(Sentence sentence) {
        return null;
    }
}
