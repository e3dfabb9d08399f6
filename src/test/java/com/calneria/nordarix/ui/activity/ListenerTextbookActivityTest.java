/*
 * Exercises the listening textbook screens: adding books from the server's list, downloading a
 * listed book and opening its lessons, deleting the book that is playing, and paging through books
 * when one page request fails. Helpers from Books and Finger tap rows, press dialog buttons and
 * drag the list. failNext hooks one endpoint of the stub server so its requests throw while a
 * counter is above zero. A test can thus make exactly one page load fail and then let the next one
 * succeed.
 */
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
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.Book;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ListenerTextbookActivityTest {

    @Before
    public void setUp() {
        // A fresh app starts with an empty listening list and no downloaded books.
        TestAccounts.freshApp();
    }

    /** Books picked from the server's list join the listening list. */
    @Test
    public void pickedBooksJoinTheListeningList() {
        AddBookActivity a = Robolectric.buildActivity(AddBookActivity.class).setup().get();
        RecyclerView books = a.findViewById(R.id.rv_booklist);
        // Five books on the server's list are expected on a fresh app.
        assertTrue(waitFor(() -> books.getAdapter().getItemCount() == 5));
        a.findViewById(R.id.tv_confirm).performClick();
        assertTrue(TextbookDao.getInstance(a).getListenerBooks().isEmpty());  // nothing picked yet

        // Picking rows 0 and 2 should save exactly two books on confirm.
        Books.row(books, 0).performClick();
        Books.row(books, 2).performClick();
        a.findViewById(R.id.tv_confirm).performClick();
        assertTrue(waitFor(a::isFinishing));
        List<Book> listening = TextbookDao.getInstance(a).getListenerBooks();
        assertEquals(2, listening.size());
        // The order in which books are saved is not fixed, so row 0's book may be either of the
        // two saved ones.
        assertTrue(Books.texts(Books.row(books, 0)).contains(listening.get(0).getBookName())
                || Books.texts(Books.row(books, 0)).contains(listening.get(1).getBookName()));
    }

    /**
     * The listening list shows the added books; a book not on disk is downloaded after the
     * user agrees, and once there a tap leads to picking its lessons.
     */
    @Test
    public void listedBookIsDownloadedThenOpensLessons() throws Exception {
        // This is called before any download starts, so the download can run in the test.
        Books.connectFileDownloader();
        TextbookDao.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .saveListenerBooks(Arrays.asList(Books.serverBook("PEP", "E3A"), Books.serverBook("RJ", "C1A")));
        ListenerTextbookActivity a = Robolectric.buildActivity(ListenerTextbookActivity.class).setup().get();
        RecyclerView books = a.findViewById(R.id.rv_booklist);
        assertTrue(waitFor(() -> books.getAdapter().getItemCount() == 2));
        // Row order is not fixed either, so the row of the English book is found by its text.
        int row = Books.texts(Books.row(books, 0)).contains("英语三年级上册") ? 0 : 1;

        Books.row(books, row).performClick();
        // The start-download button must be found; the continue-download button is pressed only if
        // present, and its result is not checked.
        assertTrue(Books.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开始下载"));
        Books.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续下载");
        File book = new File(a.getFilesDir(), "nordaRix/PEPE3A");
        // The download counts as finished when the book's database file exists under the files dir
        // and the DAO lists one downloaded book.
        assertTrue(Books.waitFor(() -> new File(book, "db/PEPE3A.db").exists()
                && TextbookDao.getInstance(a).getDownloadedBooks().size() == 1));

        // Once the book is on disk, the same tap opens the lesson picker instead of the download
        // dialog.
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
        // Saved progress for PEP E3A marks that book as playing, which is why the bar starts
        // visible.
        dao.saveAudioProgress(playing);
        ListenerTextbookActivity a = Robolectric.buildActivity(ListenerTextbookActivity.class).setup().get();
        RecyclerView books = a.findViewById(R.id.rv_booklist);
        View bar = a.findViewById(R.id.ll_playing);
        assertTrue(waitFor(() -> books.getAdapter().getItemCount() == 2));
        assertEquals(View.VISIBLE, bar.getVisibility());

        int row = Books.texts(Books.row(books, 0)).contains("英语三年级上册") ? 0 : 1;
        Books.row(books, row).findViewById(R.id.iv_delete).performClick();
        assertTrue(waitFor(() -> books.getAdapter().getItemCount() == 1));
        // Deleting the other book would leave the bar visible; it hides here because the deleted
        // book is the playing one.
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** A page of books that failed to load is asked for again by the next pull, and joins the list. */
    @Test
    public void failedPageIsLoadedByTheNextPull() throws Exception {
        StubServer server = TestServer.start();
        JsonArray seeded = server.store().seed.getAsJsonArray("books");
        int seedCount = seeded.size();
        try {
            synchronized (server.store()) {
                // Each copy gets its own bookId, productionId and sort value, so the 20 copies are
                // distinct entries.
                for (int i = 0; i < 20; i++) {  // 25 books: a page of 20 and a page of 5
                    JsonObject b = seeded.get(0).getAsJsonObject().deepCopy();
                    b.addProperty("bookId", "X" + i);
                    b.addProperty("productionId", "BX" + i);
                    b.addProperty("sort", 100 + i);
                    seeded.add(b);
                }
            }
            // The counter starts at zero, so the first page loads normally.
            AtomicInteger failures = failNext(server, "books");
            AddBookActivity a = Robolectric.buildActivity(AddBookActivity.class).setup().get();
            RecyclerView books = a.findViewById(R.id.rv_booklist);
            assertTrue(waitFor(() -> books.getAdapter().getItemCount() == 20));

            // One failure is armed for the next books request, which is the second page.
            failures.set(1);
            pullUp(books);
            // A counter back at zero shows the failing request was made, and the toast shows the
            // failure was reported.
            assertTrue(waitFor(() -> failures.get() == 0 && ShadowToast.getLatestToast() != null));
            // The failed page adds nothing to the list.
            assertEquals(20, books.getAdapter().getItemCount());

            pullUp(books);
            // The next pull asks for the same page again and adds the last five books.
            assertTrue(waitFor(() -> books.getAdapter().getItemCount() == 25));
        } finally {
            // The seed array is shared through the server's store, so it is trimmed back to its
            // size before the test, even when an assertion fails.
            synchronized (server.store()) {
                while (seeded.size() > seedCount) seeded.remove(seeded.size() - 1);
            }
        }
    }

    /** The server answers this endpoint with an error while the returned count is above 0, counting it down. */
    private static AtomicInteger failNext(StubServer server, String path) throws Exception {
        AtomicInteger failures = new AtomicInteger();
        TestServer.beforeEachRequest(server, path, () -> {
            // getAndUpdate returns the old value and stores max(0, n - 1). With 1 armed, the first
            // call sees 1, throws and leaves 0. Later calls see 0 and pass, and the counter never
            // drops below zero.
            if (failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) throw new IllegalStateException("down");
        });
        return failures;
    }

    /** A finger drags the list up until it stands at its end, then once more. */
    private static void pullUp(RecyclerView list) {
        // At most ten drags are made while the list can still scroll down. The final drag at the
        // end is the pull that asks for the next page.
        for (int i = 0; i < 10 && list.canScrollVertically(1); i++) Finger.dragUp(list);
        Finger.dragUp(list);
    }
}
