/*
 * Opens picture book 900001 in TBPictureBookDetailsActivity and checks that tapping the first
 * sentence of a page carrying sentences makes the shared PlayerManager play that sentence. Screens
 * are closed after each test.
 */
package com.alvimex.book.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.player.PlayerManager;
import com.alvimex.book.view.BookPhotoView;
import com.alvimex.book.view.ShadowMovie;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMovie.class)
public class TBPictureBookDetailsActivityTest {

    @After
    public void closeScreens() {
        ReaderTestSupport.close();
    }

    @Test
    public void readsPictureBookAndPlaysTappedSentence() throws Exception {
        Application app = ReaderTestSupport.setUp();
        // The sign from trialSign is made for the same book id the intent opens.
        TBPictureBookDetailsActivity activity = ReaderTestSupport.show(TBPictureBookDetailsActivity.class,
                TBPictureBookDetailsActivity.createIntent(app, "900001", true, ReaderTestSupport.trialSign("900001")));

        // Pages load asynchronously, so the test waits until one carries sentences before tapping.
        assertTrue(ReaderTestSupport.waitFor(() -> ReaderTestSupport.pageWithSentences(activity) != null));
        BookPhotoView page = ReaderTestSupport.pageWithSentences(activity);
        Sentence tapped = ReaderTestSupport.tapFirstSentence(page);

        PlayerManager player = PlayerManager.getInstance();
        assertTrue(ReaderTestSupport.waitFor(() -> ReaderTestSupport.isPlaying(player, tapped)));
    }
}
