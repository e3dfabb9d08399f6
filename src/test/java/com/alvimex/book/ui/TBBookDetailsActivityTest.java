/*
 * Runs integration tests for TBBookDetailsActivity against book E3A. The first test loads the book
 * and checks it is stored in the database. It plays a tapped sentence and stops it with a second
 * tap, then reopens the book with no active network and expects the same page from local storage.
 * The second forces a MediaPlayer error mid-sentence and expects the same sentence to play again
 * with no stop reported. The third taps share on a reader whose book never loads and expects the
 * reader to stay open.
 */
package com.alvimex.book.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.PlayerControl;
import com.alvimex.book.player.PlayerManager;
import com.alvimex.book.view.BookPhotoView;
import com.alvimex.book.view.ShadowMovie;
import com.calneria.nordarix.Finger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.alvimex.book.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMovie.class)
public class TBBookDetailsActivityTest {

    @After
    public void closeScreens() {
        ReaderTestSupport.close();
    }

    @Test
    public void pagesComeFromServerTappedSentenceIsHeardAndBookOpensOffline() throws Exception {
        TBBookDetailsActivity activity = ReaderTestSupport.openReader("E3A");
        assertTrue(ReaderTestSupport.waitFor(() -> ReaderTestSupport.pageWithSentences(activity) != null));

        // the book the server sent is kept in the module's database, pages and lessons included
        BookDetail stored = BooksDBOpenHelper.getInstance().queryBookDetail("E3A");
        assertNotNull(stored);
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        // One pager item per stored page, so the book shown and the book stored agree in length.
        assertEquals(stored.getPages().size(), pager.getAdapter().getItemCount());

        BookPhotoView page = ReaderTestSupport.pageWithSentences(activity);
        Sentence tapped = ReaderTestSupport.tapFirstSentence(page);
        PlayerManager player = PlayerManager.getInstance();
        // Polled, because playback begins asynchronously after the tap.
        assertTrue(ReaderTestSupport.waitFor(() -> ReaderTestSupport.isPlaying(player, tapped)));

        // a second tap on the sentence being read stops it
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        ReaderTestSupport.tapFirstSentence(page);
        assertTrue(ReaderTestSupport.waitFor(() -> !player.isPlaying()));

        // read once, the book opens offline from the local database at the same page
        int shownPage = pager.getCurrentItem();
        // The shown page index is captured before the online reader is closed, so the offline
        // reader can be compared with it.
        ReaderTestSupport.close();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With a null active network, the reopened reader behaves as offline and shows the
        // no-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        TBBookDetailsActivity offline = ReaderTestSupport.show(TBBookDetailsActivity.class,
                TBBookDetailsActivity.createIntent(activity.getApplication(), "E3A", ReaderTestSupport.trialSign("E3A")));
        TextView toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals("网络不可用", toast.getText().toString());
        assertTrue(ReaderTestSupport.waitFor(() -> ReaderTestSupport.pageWithSentences(offline) != null));
        // The offline reader must restore the page the online one last showed.
        assertEquals(shownPage, ((ViewPager2) offline.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void aSentenceWhoseAudioFailsIsTriedAgainNotReportedDone() throws Exception {
        TBBookDetailsActivity activity = ReaderTestSupport.openReader("E3A");
        assertTrue(ReaderTestSupport.waitFor(() -> ReaderTestSupport.pageWithSentences(activity) != null));
        Sentence tapped = ReaderTestSupport.tapFirstSentence(ReaderTestSupport.pageWithSentences(activity));
        PlayerManager player = PlayerManager.getInstance();
        assertTrue(ReaderTestSupport.waitFor(() -> ReaderTestSupport.isPlaying(player, tapped)));

        // A one-element array lets the anonymous listener set a flag the test can read. Inner
        // classes can only capture effectively final locals.
        boolean[] done = {false};
        PlayerControl.PlayerListener listener = new PlayerControl.PlayerListener() {
            public void onResourcePausing(MediaResource r) { }
            // Only a stop marks the sentence as done. Completion or pause leaves the flag false.
            public void onResourceStopped(MediaResource r) { done[0] = true; }
            public void onProgressChanged(int current, int duration) { }
            public void onPreviousResource(MediaResource r) { }
            public void onResourceStarted(MediaResource r, int duration) { }
            public void onResourceCompleted(MediaResource r) { }
            public void onNextResource(MediaResource r) { }
        };
        player.addListener(listener);
        // The listener is removed in finally, so it never stays on the instance from getInstance
        // after this test, even when an assertion fails.
        try {
            // the audio breaks off while playing: the sentence loads once more and plays on
            MediaPlayer media = ReflectionHelpers.getField(player, "mediaPlayer");
            // Fires the MediaPlayer's error listener with MEDIA_ERROR_UNKNOWN and extra 0, as a
            // failed playback would.
            shadowOf(media).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            assertTrue(ReaderTestSupport.waitFor(() -> ReaderTestSupport.isPlaying(player, tapped)));
            // Playing again must not have passed through a stop.
            assertFalse(done[0]);
        } finally {
            player.removeListener(listener);
        }
    }

    @Test
    public void shareBeforeTheBookHasLoadedDoesNotCloseTheReader() throws Exception {
        // Only setUp is called, without openReader, because this book is not expected to load.
        android.app.Application app = ReaderTestSupport.setUp();
        // a book the server does not know never loads
        TBBookDetailsActivity reader = ReaderTestSupport.show(TBBookDetailsActivity.class,
                TBBookDetailsActivity.createIntent(app, "X9Z", ReaderTestSupport.trialSign("X9Z")));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the tap is not one of a double tap
        // Finger.tap sends a touch to the share area, rather than calling performClick.
        Finger.tap(reader.findViewById(R.id.ll_share));
        assertFalse(reader.isFinishing());
    }
}
