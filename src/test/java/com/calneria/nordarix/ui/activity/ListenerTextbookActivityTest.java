package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calneria.nordarix.Finger;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenerTextbookActivityTest {

    @Before
    public void setUp() {
        TestAccounts.freshApp();
    }

    /** Books picked from the server's list join the listening list. */
    @Test
    public void pickedBooksJoinTheListeningList() {
        AddBookActivity a = Robolectric.buildActivity(AddBookActivity.class).setup().get();
        RecyclerView books = a.findViewById(R.id.rv_booklist);
        assertTrue(waitFor(() -> books.getAdapter().getItemCount() == 5));
        a.findViewById(R.id.tv_confirm).performClick();
        assertTrue(TextbookDao.getInstance(a).getListenerBooks().isEmpty());  // nothing picked yet

        Books.row(books, 0).performClick();
        Books.row(books, 2).performClick();
        a.findViewById(R.id.tv_confirm).performClick();
        assertTrue(waitFor(a::isFinishing));
        List<Book> listening = TextbookDao.getInstance(a).getListenerBooks();
        assertEquals(2, listening.size());
        assertTrue(Books.texts(Books.row(books, 0)).contains(listening.get(0).getBookName())
                || Books.texts(Books.row(books, 0)).contains(listening.get(1).getBookName()));
    }

    /**
     * The listening list shows the added books; a book not on disk is downloaded after the
     * user agrees, and once there a tap leads to picking its lessons.
     */
    @Test
    public void listedBookIsDownloadedThenOpensLessons() throws Exception {
        Books.connectFileDownloader();
        TextbookDao.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .saveListenerBooks(Arrays.asList(Books.serverBook("PEP", "E3A"), Books.serverBook("RJ", "C1A")));
        ListenerTextbookActivity a = Robolectric.buildActivity(ListenerTextbookActivity.class).setup().get();
        RecyclerView books = a.findViewById(R.id.rv_booklist);
        assertTrue(waitFor(() -> books.getAdapter().getItemCount() == 2));
        int row = Books.texts(Books.row(books, 0)).contains("英语三年级上册") ? 0 : 1;

        Books.row(books, row).performClick();
        assertTrue(Books.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开始下载"));
        Books.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续下载");
        File book = new File(a.getFilesDir(), "nordaRix/PEPE3A");
        assertTrue(Books.waitFor(() -> new File(book, "db/PEPE3A.db").exists()
                && TextbookDao.getInstance(a).getDownloadedBooks().size() == 1));

        Books.row(books, row).performClick();
        assertEquals(SelectAudioActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Deleting the book whose lesson is playing takes its playing bar away. */
    @Test
    public void deletingThePlayingBookHidesItsBar() throws Exception {
        TextbookDao dao = TextbookDao.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        dao.saveListenerBooks(Arrays.asList(Books.serverBook("PEP", "E3A"), Books.serverBook("RJ", "C1A")));
        AudioModel playing = new AudioModel();
        playing.setPublishingId("PEP");
        playing.setBookId("E3A");
        playing.setLessonID("1");
        playing.setSentenceIdInPlaying(1);
        dao.saveAudioProgress(playing);
        ListenerTextbookActivity a = Robolectric.buildActivity(ListenerTextbookActivity.class).setup().get();
        RecyclerView books = a.findViewById(R.id.rv_booklist);
        View bar = a.findViewById(R.id.ll_playing);
        assertTrue(waitFor(() -> books.getAdapter().getItemCount() == 2));
        assertEquals(View.VISIBLE, bar.getVisibility());

        int row = Books.texts(Books.row(books, 0)).contains("英语三年级上册") ? 0 : 1;
        Finger.tap(Books.row(books, row).findViewById(R.id.iv_delete));
        assertTrue(waitFor(() -> books.getAdapter().getItemCount() == 1));
        assertEquals(View.GONE, bar.getVisibility());
    }
}
