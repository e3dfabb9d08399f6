/*
 * Local, database-backed source of book data, kept as one shared instance per process. The methods
 * that read data query the BooksDBOpenHelper singleton immediately, on the calling thread, when
 * the method is called. Each then wraps the result it already has in a Flowable that emits once
 * and completes, or signals an error. So a subscriber sees the data as it stood when the method
 * was called, not when it subscribed.
 */
package com.alvimex.book.data.local;

import android.content.Context;

import androidx.annotation.NonNull;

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
import com.alvimex.book.data.BookDataSource;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.utils.common.AccountUtils;
import com.alvimex.book.utils.common.NullChecks;

import archive.ArchiveException;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookLocalDataSource implements BookDataSource {

    /**
     * Created lazily by getInstance and kept for the lifetime of the process.
     */
    private static BookLocalDataSource instance;

    private final Context context;

    private BookLocalDataSource(@NonNull Context context) {
        this.context = NullChecks.requireNonNullWithMessage(
                context,
                "context cannot be null");
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both passed the outer check from each building one. Only the context passed on
     * the first call is kept; later arguments are ignored.
     */
    public static BookLocalDataSource getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (BookLocalDataSource.class) {
                if (instance == null) {
                    instance = new BookLocalDataSource(context);
                }
            }
        }
        return instance;
    }

    @Override
    public Flowable<List<VoiceTimbre>> loadVoiceTimbre() {
        // Subscribers get only onComplete, with no items.
        return Flowable.empty();
    }

    @Override
    public Flowable<UnitWordBean> loadUnitWord(String bookId, String lessonId) {
        return null;
    }

    @Override
    public Flowable<BookDetail> loadBookDetail(boolean callNet, String mid, String bid) {
        return null;
    }

    @Override
    public Flowable<ParamModel> loadBookParam(String bid, String mid) {
        return null;
    }

    @Override
    public Flowable<Page> scanBook(String bookId, File image) {
        return Flowable.empty();
    }

    @Override
    public Flowable<BookDetail> updateBookData(String bookId) {
        return null;
    }

    @Override
    public Flowable<BookDevice> loadBookPermission(boolean callNet, String mid, String bid) {
        // The lookup is keyed by the current account's user id and by mid. It runs now, so the
        // emitted device reflects the database at call time.
        String userId = AccountUtils.getUserId();
        BookDevice bookDevice = BooksDBOpenHelper.getInstance().queryBookDevice(userId, mid);
        return Flowable.create(emitter -> {
            try {
                emitter.onNext(bookDevice);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<Lesson>> loadLessonWithWords(boolean callNet, String bookId) {
        return null;
    }

    @Override
    public Flowable<List<Lesson>> loadWordsByStatus(String bookId, int status) {
        // Both queries run before subscription. The words are filtered by the given status, while
        // the lessons cover the whole book.
        List<Lesson> lessons = BooksDBOpenHelper.getInstance().queryLesson(bookId);
        List<Word> words = BooksDBOpenHelper.getInstance().queryBookWords(bookId, status);

        return Flowable.create(emitter -> {
            try {
                // When no word has the requested status, the stream emits an empty list rather
                // than an error.
                if (words == null || words.isEmpty()) {
                    emitter.onNext(Collections.emptyList());
                } else {
                    // merge
                    for (Word word : words) {
                        // Each word is appended to every lesson whose book id and lesson id both
                        // match, which takes words × lessons comparisons. This changes the Lesson
                        // objects returned by queryLesson. For example, words W1 and W2 in L1 and
                        // W3 in L2, against lessons L1, L2 and L3, give L1 [W1, W2], L2 [W3] and
                        // L3 no list.
                        for (Lesson lesson : lessons) {
                            if (word.getBookId().equals(lesson.getBookId()) && word.getLessonId().equals(lesson.getLessonId())) {
                                List<Word> lessonWords = lesson.getWords();
                                if (lessonWords == null) {
                                    lessonWords = new ArrayList<>();
                                    lessonWords.add(word);
                                    lesson.setWords(lessonWords);
                                } else {
                                    lessonWords.add(word);
                                }
                            }
                        }
                    }
                    // Only lessons left with a non-empty word list are emitted. In the example
                    // above, L3 is dropped and the result is [L1, L2].
                    List<Lesson> needLessons = new ArrayList<>();
                    for (Lesson needLesson : lessons) {
                        List<Word> needWords = needLesson.getWords();
                        if (needWords != null && !needWords.isEmpty()) {
                            needLessons.add(needLesson);
                        }
                    }
                    emitter.onNext(needLessons);
                }
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<Lesson>> loadWordChinese(boolean callNet, String bookId) {
        return null;
    }

    @Override
    public Flowable<List<Lesson>> loadLessonWithAudio(boolean callNet, String mid, String bid) {
        // The lessons are looked up by mid alone.
        List<Lesson> lessons = BooksDBOpenHelper.getInstance().queryLessonWithAudio(mid);
        return Flowable.create(emitter -> {
            try {
                if (lessons == null || lessons.isEmpty()) {
                    // A null or empty result is reported as an ArchiveException instead of an
                    // empty list. The onComplete that follows is ignored, because the emitter has
                    // already terminated.
                    emitter.onError(new ArchiveException());
                } else {
                    emitter.onNext(lessons);
                }
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<Sentence>> loadSentences(String bookId, String partCode, int start, int pageSize) {
        return null;
    }

    @Override
    public Flowable<List<Word>> loadWords(boolean callNet, String bookId, String partCode) {
        return null;
    }

    @Override
    public Flowable<Result<List<Sentence>>> generateSounds(String bookId, int pageNo, List<Sentence> sentences) {
        return null;
    }

    @Override
    public Flowable<List<Sentence>> updateScanBookSentences(String bookId, int unitIndex, List<Sentence> recordSentences, List<Sentence> checkedSentences) {
        // Nothing is emitted; the stream completes at once, without touching the database.
        return Flowable.empty();
    }
}
