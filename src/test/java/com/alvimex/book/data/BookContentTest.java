/*
 * Runs the book database against the stub backend under Robolectric. The first test loads book E3A
 * through BookDetailPresenter, checks what the reader is shown, opens the database file to check
 * its tables and stored detail, then loads again with the backend unreachable. The second test
 * writes sentences across two pages, marks a repeat range and walks it with
 * queryNextSentenceWithRepeatMode. Both reset the BooksDBOpenHelper singleton by reflection before
 * use, so each test works on its own application's database.
 */
package com.alvimex.book.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.ui.presenter.BookDetailPresenter;
import com.alvimex.book.utils.sign.SignHelper;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.data.FakeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import book.contract.BookDetailContract;

/** Book content through network.BookApi and BookRepository, kept in the module's alvimex.db. */
@RunWith(RobolectricTestRunner.class)
public class BookContentTest {

    @Test
    public void readerFetchesTheBookDetailAndTheBookDbKeepsIt() throws Exception {
        // The first load below needs the stub backend running.
        TestServer.start();
        Field f = BooksDBOpenHelper.class.getDeclaredField("_instance"); // drop a helper of an earlier test's app
        f.setAccessible(true);
        f.set(null, null);

        FakeView reader = new FakeView();
        // reader receives what the presenter shows and is queried by method name below.
        BookDetailPresenter presenter = new BookDetailPresenter(FakeView.of(BookDetailContract.View2.class, reader));
        String sign = SignHelper.getSignApi().getSignJson("E3A", "TRIAL_READ"); // as TBBookDetailsActivity signs
        presenter.loadBookDetail(true, "E3A", sign);
        BookDetail detail = (BookDetail) reader.first("showBookDetail");
        assertEquals("英语三年级上册", detail.getBookName());
        assertFalse(detail.getPages().isEmpty());
        List<String> lessons = new ArrayList<>();
        for (Lesson l : detail.getLessons()) lessons.add(l.getLessonName());
        assertTrue(lessons.toString(), lessons.contains("Hello!"));

        // a fresh alvimex.db got every table; what the fetch stored reads back
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath(BooksDBOpenHelper.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> tables = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        db.close();
        // All thirteen tables must exist, not only those this fetch writes to.
        for (String t : new String[]{"t_book_detail", "t_book_page", "t_book_lesson", "t_book_sentence", "t_book_sentence_sub",
                "t_study_history", "t_book_device", "t_book_shelf", "t_book_word", "t_make_book", "t_make_book_lesson",
                "t_make_book_page", "t_make_book_sentence"}) {
            assertTrue(t, tables.contains(t));
        }
        // Reads back through the helper; the stored page count must match the fetched one.
        BookDetail kept = BooksDBOpenHelper.getInstance().queryBookDetail("E3A");
        assertEquals("英语三年级上册", kept.getBookName());
        assertEquals(detail.getPages().size(), kept.getPages().size());

        FakeView.pointAppAt("http://127.0.0.1:9/"); // no server there: the reader's reopen is answered from the db
        try {
            presenter.loadBookDetail(false, "E3A", sign);
            // The reload must still deliver a detail with the fetched page count.
            assertEquals(detail.getPages().size(), ((BookDetail) reader.await("showBookDetail", 2)[0]).getPages().size());
        } finally {
            // Restarted in finally, so the backend is restored even when the offline assertion
            // fails.
            TestServer.start();
        }
    }

    @Test
    public void rangeRepeatRunsAcrossAPageBreak() throws Exception {
        // Same singleton reset as in the first test, so getInstance starts from a null _instance.
        Field f = BooksDBOpenHelper.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
        BooksDBOpenHelper db = BooksDBOpenHelper.getInstance();
        // page 1 holds sentences 1-3, page 2 sentences 4-5; sortNum starts again on each page
        List<Sentence> sentences = new ArrayList<>();
        // Each row is {sentenceId, pageNo, sortNum}.
        int[][] rows = {{1, 1, 1}, {2, 1, 2}, {3, 1, 3}, {4, 2, 1}, {5, 2, 2}};
        for (int[] r : rows) {
            Sentence s = new Sentence();
            s.setBookId("RR1");
            s.setSentenceId(r[0]);
            s.setPageNo(r[1]);
            s.setSortNum(r[2]);
            s.setStartX("0");
            s.setStartY("0");
            s.setEndX("10");
            s.setEndY("10");
            sentences.add(s);
        }
        db.insertBookSentence(sentences);
        db.insertRepeatFlag(sentences.get(1), 1); // the user repeats from page 1 sentence 2 ...
        db.insertRepeatFlag(sentences.get(3), 2); // ... to page 2 sentence 1

        // The range covers sentences 2 to 4: 2 moves to 3, 3 crosses the page break to 4, and 4,
        // the end of the range, wraps back to 2 rather than going on to 5.
        Sentence next = db.queryNextSentenceWithRepeatMode("RR1", 2);
        assertNotNull(next);
        assertEquals(3, next.getSentenceId());
        assertEquals(4, db.queryNextSentenceWithRepeatMode("RR1", 3).getSentenceId());
        assertEquals(2, db.queryNextSentenceWithRepeatMode("RR1", 4).getSentenceId());
    }
}
