/*
 * Tests the page reader. In setUp, every MediaPlayer source is given a 1500 ms duration,
 * PlayerAudioService is started, and its binder is passed to Books.bind so the reader plays
 * through this service instance. page() finds the page now in view, and area() finds its sentence
 * touch areas, which are the children tagged with a SentenceModel. Tests read the service's
 * private "mediaPlayer" and "currentPath" fields by reflection to see what is playing. Packs are
 * unpacked or downloaded through the Books helpers, and purchase is recorded with Books.paid.
 */
package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.service.PlayerAudioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class BookDetailsActivityTest {

    private PlayerAudioService player;

    @Before
    public void setUp() {
        TestAccounts.freshApp();
        // Robolectric's MediaInfo takes a duration and a preparation delay. Here that is 1500 ms
        // long and prepared with no delay, for every source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        player = Robolectric.setupService(PlayerAudioService.class);
        Books.bind(PlayerAudioService.class, player.onBind(null));
    }

    private static BookDetailsActivity open(Book book) {
        // The intent is built with an unstarted TextbookActivity as its context.
        return Robolectric.buildActivity(BookDetailsActivity.class,
                BookDetailsActivity.newIntent(Robolectric.buildActivity(TextbookActivity.class).get(), book)).setup().get();
    }

    /** The sentence areas laid over the page image now shown. */
    private static ViewGroup page(BookDetailsActivity a) {
        ViewPager pager = a.findViewById(R.id.vp_book_page);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            // The ViewPager lays pages out side by side. The page whose left edge minus the scroll
            // offset is 0 is the one on screen; for example, left 1080 with scrollX 1080 gives 0.
            if (p.getLeft() - pager.getScrollX() == 0 && p.findViewById(R.id.fl_page_container) != null) {
                return p.findViewById(R.id.fl_page_container);
            }
        }
        // Returns null before any page is laid out, and area() accepts that null.
        return null;
    }

    private static View area(ViewGroup page, int index) {
        int n = 0;
        for (int i = 0; page != null && i < page.getChildCount(); i++) {
            // n counts only SentenceModel-tagged children and is compared before it is
            // incremented. Index 0 therefore matches the first tagged child, whatever other views
            // come before it.
            if (page.getChildAt(i).getTag() instanceof SentenceModel && n++ == index) return page.getChildAt(i);
        }
        return null;
    }

    /**
     * The reader shows the unpacked pages with a touch area per sentence; a tap plays that
     * sentence's audio from the pack and shows its translation until it has been read.
     */
    @Test
    public void tappedSentenceIsPlayedFromThePack() throws Exception {
        File dir = Books.unpackFreePack("PEP", "E3B");
        BookDetailsActivity a = open(Books.serverBook("PEP", "E3B"));
        ViewPager pager = a.findViewById(R.id.vp_book_page);
        assertTrue(waitFor(() -> area(page(a), 0) != null));
        // Not logged in, the reader gets only the free page.
        assertEquals(1, pager.getAdapter().getCount());  // a reader without login: the free page

        View welcome = area(page(a), 0);
        assertEquals("Welcome!", ((SentenceModel) welcome.getTag()).getDisplayEN());
        welcome.performClick();
        assertTrue(waitFor(() -> {
            MediaPlayer mp = ReflectionHelpers.getField(player, "mediaPlayer");
            return shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED;
        }));
        MediaPlayer mp = ReflectionHelpers.getField(player, "mediaPlayer");
        // The file played is unitMP3/001001.mp3 inside the unpacked pack, not a server url.
        assertEquals(new File(dir, "unitMP3/001001.mp3").getPath(), ReflectionHelpers.getField(player, "currentPath"));
        TextView translation = page(a).findViewById(R.id.tv_translation);
        assertEquals("欢迎！", translation.getText().toString());
        assertEquals(View.VISIBLE, translation.getVisibility());

        // 1500 ms is the whole duration set in setUp. Idling the main Looper then lets completion
        // run, and after that the translation is hidden.
        shadowOf(mp).setCurrentPosition(1500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(waitFor(() -> translation.getVisibility() == View.GONE));
    }

    /**
     * Past the free pages a signed-in reader is offered the whole pack; the server hands it out
     * only once the book is bought.
     */
    @Test
    public void wholePackOnlyForABoughtBook() throws Exception {
        Books.connectFileDownloader();
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
        Books.unpackFreePack("PEP", "E3B");
        Book book = Books.serverBook("PEP", "E3B");
        BookDetailsActivity a = open(book);
        assertTrue(waitFor(() -> area(page(a), 0) != null));

        a.findViewById(R.id.tv_lessons).performClick();
        android.app.AlertDialog lessons = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The lesson list is filled asynchronously, so the test waits for both units before
        // picking one.
        assertTrue(waitFor(() -> lessons.getListView().getCount() == 2));
        shadowOf(lessons).clickOnItem(1);  // Unit 2 starts after the free page
        assertTrue(Books.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开始下载"));
        // A second confirmation may or may not appear, so the result of this click is not
        // asserted.
        Books.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续下载");
        assertTrue(waitFor(() -> "请先购买本书或开通会员".equals(Books.toast())));
        // The refusal must leave only the one free page image on disk.
        assertEquals(1, new File(a.getFilesDir(), "nordaRix/PEPE3B/pageImage").list().length);

        Books.paid(user, "B1002");
        // The lesson dialog is opened again, because the first attempt ended with the refusal.
        a.findViewById(R.id.tv_lessons).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(Books.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开始下载"));
        Books.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续下载");
        // After payment, the number of page images must reach the book's last page number.
        assertTrue(Books.waitFor(() -> new File(a.getFilesDir(), "nordaRix/PEPE3B/pageImage").list().length == book.getLastPage()));
        assertTrue(Books.waitFor(() -> "下载完成".equals(Books.toast())));
    }
}
