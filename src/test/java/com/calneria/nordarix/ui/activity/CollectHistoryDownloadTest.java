/*
 * Robolectric tests of the collections, study-history and downloads screens, each a pager of
 * lists, for a freshly logged-in stub-server user. Each test fills the store's per-user maps or
 * the TextbookDao, builds the activity, and waits through pageList until the wanted page's list
 * has rows. It then reads those rows with the Screens helpers. pageList returns null while a page
 * or its view does not exist yet, so the wait conditions simply retry. setUp sets the static
 * AppConstants.CURRENT_MODE to 0, and tearDown sets it back to 1.
 */
package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static com.calneria.nordarix.ui.activity.Screens.hasRows;
import static com.calneria.nordarix.ui.activity.Screens.next;
import static com.calneria.nordarix.ui.activity.Screens.row;
import static com.calneria.nordarix.ui.activity.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.ui.adapter.FragmentListAdapter;
import com.calneria.nordarix.util.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.LinkedHashMap;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class CollectHistoryDownloadTest {

    private Store store;
    private Store.User user;

    @Before
    public void setUp() {
        // freshApp returns the server whose store the tests then fill; the user is new for each
        // test.
        store = TestAccounts.freshApp().store();
        // As MainActivity sets it from the server's closeTextbook = 0: textbooks are shown.
        AppConstants.CURRENT_MODE = 0;
        user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
    }

    /** The list of one page of the pager, once it is shown. */
    private static RecyclerView pageList(ViewPager pager, int index, int listId) {
        // Returns null while the pager has no adapter or fewer than index + 1 pages.
        if (pager.getAdapter() == null || pager.getAdapter().getCount() <= index) return null;
        View page = ((FragmentListAdapter) pager.getAdapter()).getFragments().get(index).getView();
        // Also returns null while the fragment has no view yet, so callers must check for null.
        return page == null ? null : page.findViewById(listId);
    }

    /** The collections list the collected textbooks and videos; a textbook opens its page. */
    @After
    public void tearDown() {
        // Puts the static mode back to 1 after each test, undoing the 0 that setUp sets.
        AppConstants.CURRENT_MODE = 1;
    }

    @Test
    public void collectionsListBooksAndVideos() {
        synchronized (store) {
            // Collected books and videos share one per-user map, told apart by their "book:" and
            // "video:" key prefixes. The book shows on page 0 and the video on page 1.
            store.collects.computeIfAbsent(user.userId, k -> new LinkedHashMap<>()).put("book:PEP|E3A", 1L);
            store.collects.get(user.userId).put("video:5003", 2L);
        }
        CollectActivity a = Robolectric.buildActivity(CollectActivity.class, CollectActivity.newIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        assertTrue(waitFor(() -> hasRows(pageList(pager, 0, R.id.rv_article), 1)));
        assertTrue(texts(row(pageList(pager, 0, R.id.rv_article), 0)).contains("英语三年级上册"));
        // Page 1's list fills separately, so the test waits again after switching to it.
        pager.setCurrentItem(1);
        assertTrue(waitFor(() -> hasRows(pageList(pager, 1, R.id.rv_article), 1)));
        assertTrue(texts(row(pageList(pager, 1, R.id.rv_article), 0)).contains("英文儿歌动画"));

        // Tapping the collected textbook starts BookShowActivity, which next() reads from the
        // started intents.
        row(pageList(pager, 0, R.id.rv_article), 0).performClick();
        assertEquals(BookShowActivity.class.getName(), next());
    }

    /** The recent study lists the studied textbooks and videos. */
    @Test
    public void studyHistoryListsBooksAndVideos() {
        Store.History book = new Store.History();
        // History entries are keyed by key; the video entry also carries a videoId.
        book.key = "PEP|E3A";
        book.lastOpenDate = "2024-06-01 10:00:00";
        Store.History video = new Store.History();
        video.key = "5003";
        video.videoId = "5003-v1";
        video.lastOpenDate = "2024-06-02 10:00:00";
        synchronized (store) {
            store.bookHistory.computeIfAbsent(user.userId, k -> new LinkedHashMap<>()).put(book.key, book);
            store.videoHistory.computeIfAbsent(user.userId, k -> new LinkedHashMap<>()).put(video.key, video);
        }
        StudyHistoryActivity a = Robolectric.buildActivity(StudyHistoryActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        // Waits until page 0 has a list with at least one item whose first row shows the book's
        // name.
        assertTrue(waitFor(() -> pageList(pager, 0, R.id.rv_study) != null && pageList(pager, 0, R.id.rv_study).getAdapter().getItemCount() > 0
                && texts(row(pageList(pager, 0, R.id.rv_study), 0)).contains("英语三年级上册")));
        pager.setCurrentItem(1);
        // The same wait for page 1, whose first row must show the video's name.
        assertTrue(waitFor(() -> pageList(pager, 1, R.id.rv_study) != null && pageList(pager, 1, R.id.rv_study).getAdapter().getItemCount() > 0
                && texts(row(pageList(pager, 1, R.id.rv_study), 0)).contains("英文儿歌动画")));
    }

    /** My downloads list the downloaded textbooks; a long press deletes one after confirming. */
    @Test
    public void downloadsListAndDeleteBook() {
        Book book = new Book();
        book.setPublishingId("PEP");
        book.setBookId("E3A");
        book.setBookName("英语三年级上册");
        TextbookDao dao = TextbookDao.getInstance(RuntimeEnvironment.getApplication());
        dao.saveDownloadBook(book);
        // Records the book as downloaded in the database, as a finished download would.
        dao.markBookDownloaded("PEP", "E3A");
        // The folder name joins publishingId and bookId, the same layout Books.unpackFreePack
        // unpacks into.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "nordaRix/PEPE3A");
        // mkdirs returns false for folders that already exist, so this also asserts the folders
        // start absent.
        assertTrue(new File(dir, "pageImage").mkdirs() && new File(dir, "db").mkdirs());
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, "db/PEPE3A.db"))) {
            out.write(1);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }

        MyDownloadActivity a = Robolectric.buildActivity(MyDownloadActivity.class, MyDownloadActivity.newIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        assertTrue(waitFor(() -> hasRows(pageList(pager, 0, R.id.rv_content), 1)));
        assertTrue(texts(row(pageList(pager, 0, R.id.rv_content), 0)).contains("英语三年级上册"));

        // A long press on the row opens a confirmation dialog, taken as the latest dialog.
        row(pageList(pager, 0, R.id.rv_content), 0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("删除已下载书本"));
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The folder and the database record are checked right after the confirm tap, without
        // waiting.
        assertFalse(dir.exists());
        assertTrue(dao.getDownloadedBooks().isEmpty());
        View page = ((FragmentListAdapter) pager.getAdapter()).getFragments().get(0).getView();
        // The empty-list message is awaited on the page view taken once before.
        assertTrue(waitFor(() -> texts(page).contains("还没有下载课本哦～")));
    }
}
