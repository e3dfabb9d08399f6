/*
 * Singleton that implements MakeBookDataSource for books the user builds. Each of its methods
 * forwards its arguments unchanged to the local source. Reading sentences, lessons and books,
 * editing, deleting and exporting all run there, and results and errors come back as that source
 * emits them. Callers get the instance through getInstance, which keeps the application context
 * from the first call.
 */
package com.alvimex.book.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.MakeBookModel;
import com.calneria.nordarix.model.Result;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.data.local.LocalMakeBookDataSource;
import com.alvimex.book.data.remote.MakeBookRemoteDataSource;

import io.reactivex.Flowable;

import java.util.List;

public class MakeBookRepository implements MakeBookDataSource {

    @Nullable
    private static MakeBookRepository INSTANCE = null;

    @NonNull
    private final MakeBookDataSource mBookDetailRemoteDataSource;
    @NonNull
    private final MakeBookDataSource mMakeBookLocalDataSource;

    private final Context mContext;
    /**
     * Builds both sources from their own singletons, using the application context that
     * getInstance supplies.
     */
    private MakeBookRepository(Context context) {
        mContext          = context;
        mBookDetailRemoteDataSource = MakeBookRemoteDataSource.getInstance(context);
        mMakeBookLocalDataSource    = LocalMakeBookDataSource.getInstance(context);
    }

    /**
     * Double-checked locking creates one instance; a context passed on later calls is ignored.
     */
    public static MakeBookRepository getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MakeBookRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MakeBookRepository(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The three-argument overload returns a single sentence; both overloads read from the local
     * source.
     */
    @Override
    public Flowable<Sentence> loadMakeBookSentence(String bookId, String pageId, long sentenceId) {
        return mMakeBookLocalDataSource.loadMakeBookSentence(bookId, pageId, sentenceId);
    }

    @Override
    public Flowable<List<Sentence>> loadMakeBookSentence(String bookId, String pageId) {
        return mMakeBookLocalDataSource.loadMakeBookSentence(bookId, pageId);
    }

    /**
     * The status array is passed through as given, and the local source decides how its values
     * filter the books.
     */
    @Override
    public Flowable<List<MakeBookModel>> loadMakeBook(int[] status) {
        return mMakeBookLocalDataSource.loadMakeBook(status);
    }

    @Override
    public Flowable<List<Lesson>> loadMakeBookLesson(String bookId) {
        return mMakeBookLocalDataSource.loadMakeBookLesson(bookId);
    }

    @Override
    public Flowable<MakeBookModel> loadBook(String bookId) {
        return mMakeBookLocalDataSource.loadBook(bookId);
    }

    @Override
    public Flowable<MakeBookModel> reEditBook(String bookId) {
        return mMakeBookLocalDataSource.reEditBook(bookId);
    }

    @Override
    public Flowable<Result> deleteMakeBook(String bookId) {
        return mMakeBookLocalDataSource.deleteMakeBook(bookId);
    }

    /**
     * Returns the local source's Integer result as it is; this class gives no meaning to it.
     */
    @Override
    public Flowable<Integer> updateMakeBook(MakeBookModel makeBook) {
        return mMakeBookLocalDataSource.updateMakeBook(makeBook);
    }

    @Override
    public Flowable<Integer> updateMakeBookSentence(Sentence sentence) {
        return mMakeBookLocalDataSource.updateMakeBookSentence(sentence);
    }

    /**
     * keep is passed through untouched, so its meaning is set by the local source.
     */
    @Override
    public Flowable<Result> exportBook(String bookId, boolean keep) {
        return mMakeBookLocalDataSource.exportBook(bookId, keep);
    }

    /**
     * Like exportBook, exporting to a named local file is handled entirely by the local source.
     */
    @Override
    public Flowable<Result> exportBook2Local(String bookId, String fileName) {
        return mMakeBookLocalDataSource.exportBook2Local(bookId, fileName);
    }
}
