package com.alvimex.book.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.Lesson;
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
        TestServer.start();
        Field f = BooksDBOpenHelper.class.getDeclaredField("_instance"); // drop a helper of an earlier test's app
        f.setAccessible(true);
        f.set(null, null);

        FakeView reader = new FakeView();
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
        for (String t : new String[]{"t_book_detail", "t_book_page", "t_book_lesson", "t_book_sentence", "t_book_sentence_sub",
                "t_study_history", "t_book_device", "t_book_shelf", "t_book_word", "t_make_book", "t_make_book_lesson",
                "t_make_book_page", "t_make_book_sentence"}) {
            assertTrue(t, tables.contains(t));
        }
        BookDetail kept = BooksDBOpenHelper.getInstance().queryBookDetail("E3A");
        assertEquals("英语三年级上册", kept.getBookName());
        assertEquals(detail.getPages().size(), kept.getPages().size());

        FakeView.pointAppAt("http://127.0.0.1:9/"); // no server there: the reader's reopen is answered from the db
        try {
            presenter.loadBookDetail(false, "E3A", sign);
            assertEquals(detail.getPages().size(), ((BookDetail) reader.await("showBookDetail", 2)[0]).getPages().size());
        } finally {
            TestServer.start();
        }
    }
}
