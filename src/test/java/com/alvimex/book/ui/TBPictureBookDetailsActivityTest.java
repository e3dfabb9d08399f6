package com.alvimex.book.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.player.PlayerManager;
import com.alvimex.book.view.BookPhotoView;
import com.alvimex.book.view.ShadowMovie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMovie.class)
public class TBPictureBookDetailsActivityTest {

    @Test
    public void readsPictureBookAndPlaysTappedSentence() throws Exception {
        Application app = ReaderTestSupport.setUp();
        TBPictureBookDetailsActivity activity = Robolectric.buildActivity(TBPictureBookDetailsActivity.class,
                TBPictureBookDetailsActivity.createIntent(app, "900001", true, ReaderTestSupport.trialSign("900001"))).setup().get();

        assertTrue(ReaderTestSupport.waitFor(() -> ReaderTestSupport.pageWithSentences(activity) != null));
        BookPhotoView page = ReaderTestSupport.pageWithSentences(activity);
        Sentence tapped = ReaderTestSupport.tapFirstSentence(page);

        PlayerManager player = PlayerManager.getInstance();
        assertTrue(ReaderTestSupport.waitFor(player::isPlaying));
        assertNotNull(player.getResource(0));
        assertEquals(tapped.getSentenceId(), ((Sentence) player.getResource(0)).getSentenceId());
    }
}
