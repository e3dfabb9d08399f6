/*
 * Opens each audio album list screen with its intent arguments and checks which albums the test
 * server returns and in what order. The absence checks show filtering, and the indexOf comparisons
 * show order. The last test recreates the keyword screen to show that the keyword survives.
 */
package com.calneria.nordarix.ui.activity.audio;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static com.calneria.nordarix.ui.activity.audio.AudioTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calneria.nordarix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The album lists: a category (with its sort), a keyword, metadata attributes and a batch of ids. */
@RunWith(RobolectricTestRunner.class)
public class AudioAlbumScreensTest {

    @Before
    public void setUp() {
        AudioTests.start();
    }

    @Test
    public void categoryListsItsAlbumsHottestFirstAndNewestOnDemand() {
        AudioAlbumActivity a = Robolectric.buildActivity(AudioAlbumActivity.class,
                AudioAlbumActivity.newIntent(RuntimeEnvironment.getApplication(), 1, "英语启蒙")).setup().get();
        assertTrue(waitFor(() -> texts(a).contains("[英语儿歌精选]") && texts(a).contains("[英语睡前故事]")));
        assertTrue(texts(a).contains("[英语启蒙]"));
        assertFalse(texts(a).contains("[唐诗三百首]"));
        RecyclerView list = a.findViewById(R.id.rv_list);
        // The default sort puts album 3001's title before album 3002's.
        assertTrue(texts(a).indexOf("[英语儿歌精选]") < texts(a).indexOf("[英语睡前故事]"));

        // The second sort dimension reverses that order, so the wait is for 3002's title to come
        // first.
        a.findViewById(R.id.tv_calc_dimension2).performClick();
        assertTrue(waitFor(() -> texts(a).indexOf("[英语睡前故事]") < texts(a).indexOf("[英语儿歌精选]")));

        // After the resort, row 0 is album 3002, so its click must carry that id.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumDetailActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(3002L, next.getLongExtra(AlbumDetailActivity2.EXTRA_ALBUM_ID, 0));
    }

    @Test
    public void keywordListsTheAlbumsThatMatch() {
        KeywordAlbumActivity a = Robolectric.buildActivity(KeywordAlbumActivity.class,
                KeywordAlbumActivity.newIntent(RuntimeEnvironment.getApplication(), "故事", "故事专辑")).setup().get();
        assertTrue(waitFor(() -> texts(a).contains("[英语睡前故事]") && texts(a).contains("[成语故事]")));
        assertTrue(texts(a).contains("[故事专辑]"));
        assertFalse(texts(a).contains("[唐诗三百首]"));
    }

    @Test
    public void metadataListsOnlyAlbumsWithTheAttribute() {
        MetaDataAlbumActivity a = Robolectric.buildActivity(MetaDataAlbumActivity.class,
                MetaDataAlbumActivity.newIntent(RuntimeEnvironment.getApplication(), 1, "1:12;", 1, "6-9岁")).setup().get();
        assertTrue(waitFor(() -> texts(a).contains("[英语睡前故事]")));
        assertFalse(texts(a).contains("[英语儿歌精选]"));
    }

    @Test
    public void metadataWithoutAlbumsShowsNoData() {
        MetaDataAlbumActivity a = Robolectric.buildActivity(MetaDataAlbumActivity.class,
                MetaDataAlbumActivity.newIntent(RuntimeEnvironment.getApplication(), 1, "1:21;", 1, "诗词")).setup().get();
        assertTrue(waitFor(() -> texts(a).contains("[暂无数据]")));
    }

    @Test
    public void batchListsTheGivenAlbums() {
        BatchAlbumActivity a = Robolectric.buildActivity(BatchAlbumActivity.class,
                BatchAlbumActivity.newIntent(RuntimeEnvironment.getApplication(), "3001,3003", "精选")).setup().get();
        assertTrue(waitFor(() -> texts(a).contains("[英语儿歌精选]") && texts(a).contains("[唐诗三百首]")));
        assertFalse(texts(a).contains("[成语故事]"));
    }

    @Test
    public void keywordListKeepsItsKeywordWhenRecreated() {
        ActivityController<KeywordAlbumActivity> c = Robolectric.buildActivity(KeywordAlbumActivity.class,
                KeywordAlbumActivity.newIntent(RuntimeEnvironment.getApplication(), "故事", "故事专辑")).setup();
        assertTrue(waitFor(() -> texts(c.get()).contains("[英语睡前故事]")));
        // recreate rebuilds the activity as on a configuration change; the new instance must load
        // the same keyword's albums again.
        c.recreate();
        KeywordAlbumActivity a = c.get();
        assertTrue(waitFor(() -> texts(a).contains("[英语睡前故事]") && texts(a).contains("[成语故事]")));
        assertFalse(texts(a).contains("[唐诗三百首]"));
    }
}
