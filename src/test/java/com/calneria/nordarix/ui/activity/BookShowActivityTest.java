/*
 * Tests the book show page. open() builds it for Books.book(pub, id, production) with an unstarted
 * TextbookActivity as the intent context, and tests wait for TextViews filled from server answers.
 * Downloads go through FileDownloader, which download tests connect first, and land under
 * files/nordaRix in a folder named by publisher plus book id: "PEP" and "E3A" give "PEPE3A". One
 * test records TitledUrlEvent indexes with a Lists subscriber on the default EventBus. Another
 * rewrites the "url/free" answer with TestServer.changeEachAnswer, and both are undone in a
 * finally block.
 */
package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.TitledUrlEvent;
import com.calneria.nordarix.widget.dialog.DownloadBookDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class BookShowActivityTest {

    @Before
    public void setUp() {
        TestAccounts.freshApp();
    }

    private static BookShowActivity open(String pub, String id, String production) {
        return Robolectric.buildActivity(BookShowActivity.class,
                BookShowActivity.newIntent(Robolectric.buildActivity(TextbookActivity.class).get(), Books.book(pub, id, production))).setup().get();
    }

    private static String text(BookShowActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The page shows the server's book; reading a book not on disk first downloads its
     * pack with FileDownloader, unpacks it into files/nordaRix, marks it downloaded and opens the
     * reader.
     */
    @Test
    public void readDownloadsAndUnpacksThePackThenOpensTheReader() {
        Books.connectFileDownloader();
        BookShowActivity a = open("PEP", "E3A", "B1001");
        // The description comes from the server, so the test waits for it before checking the
        // name.
        assertTrue(waitFor(() -> text(a, R.id.tv_description).contains("同步点读")));
        assertEquals("英语三年级上册", text(a, R.id.tv_book_name));

        a.findViewById(R.id.tv_read).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadBookDialog));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closing marks the end of download and unpacking.
        assertTrue(Books.waitFor(() -> !progress.isShowing()));

        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "nordaRix/PEPE3A");
        assertTrue(new File(book, "db/PEPE3A.db").length() > 0);
        // Two page images means only the free pages were in the pack.
        assertEquals(2, new File(book, "pageImage").list().length);  // the free pages only
        // The downloaded zip must be gone from the files directory after unpacking.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "PEPE3A.zip").exists());
        assertEquals("E3A", TextbookDao.getInstance(a).getDownloadedBooks().get(0).getBookId());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The book lists hear the progress of a download. */
    public static class Lists {
        /**
         * Indexes in the order the events arrive; -1 is what the failure test waits for.
         */
        final List<Integer> heard = new ArrayList<>();

        @Subscribe
        public void on(TitledUrlEvent event) {
            heard.add(event.getIndex());
        }
    }

    /** A pack the server no longer has fails the download, and the lists hear -1, which ends the book's progress. */
    @Test
    @SuppressWarnings("unchecked")
    public void failedPackDownloadEndsTheProgressInTheLists() throws Exception {
        Books.connectFileDownloader();
        // Every "url/free" answer has ".zip" replaced by "-gone.zip", so a url ending "x.zip"
        // becomes "x-gone.zip". The returned Runnable undoes the change.
        Runnable putBack = TestServer.changeEachAnswer(TestServer.start(), "url/free", answer -> {
            Map<String, Object> pack = (Map<String, Object>) answer;
            pack.put("url", pack.get("url").toString().replace(".zip", "-gone.zip"));
            return pack;
        });
        Lists lists = new Lists();
        EventBus.getDefault().register(lists);
        try {
            BookShowActivity a = open("PEP", "E3A", "B1001");
            assertTrue(waitFor(() -> text(a, R.id.tv_book_name).equals("英语三年级上册")));
            a.findViewById(R.id.tv_read).performClick();
            assertTrue(Books.waitFor(() -> lists.heard.contains(-1)));
        } finally {
            // Unregisters the subscriber and restores the answer even when an assertion fails, so
            // neither affects later tests.
            EventBus.getDefault().unregister(lists);
            putBack.run();
        }
    }

    /** Ownership is the server's answer; a paid order turns "buy" into "bought". */
    @Test
    public void buyButtonFollowsServerOwnership() {
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
        BookShowActivity a = open("PEP", "E3B", "B1002");
        assertTrue(waitFor(() -> text(a, R.id.tv_book_name).equals("英语三年级下册")));
        // Before payment the button offers purchase, and clicking it opens PayBookActivity.
        assertEquals("购买本书", text(a, R.id.tv_buy));
        a.findViewById(R.id.tv_buy).performClick();
        assertEquals(PayBookActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        Books.paid(user, "B1002");
        // A new page is opened because ownership is read when the page loads, and the first page
        // loaded before the order was paid.
        BookShowActivity again = open("PEP", "E3B", "B1002");
        assertTrue(waitFor(() -> text(again, R.id.tv_buy).equals("已购买")));
        assertFalse(again.findViewById(R.id.tv_buy).isEnabled());
    }

    /** Collecting is stored on the server for the signed-in user. */
    @Test
    public void collectIsSavedOnServer() {
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
        BookShowActivity a = open("WY", "E4A", "B1003");
        // The click waits until both the collect state and the book have loaded, so it does not
        // act on the initial state.
        assertTrue(waitFor(() -> text(a, R.id.tv_collect).equals("收藏") && text(a, R.id.tv_book_name).length() > 0));
        a.findViewById(R.id.tv_collect).performClick();
        assertTrue(waitFor(() -> text(a, R.id.tv_collect).equals("已收藏")));
        // A fresh page shows "已收藏" only if the collect was kept by the server and not just in the
        // first page's view.
        BookShowActivity again = open("WY", "E4A", "B1003");
        assertTrue(waitFor(() -> text(again, R.id.tv_collect).equals("已收藏")));
    }
}
