/*
 * Covers the audio a user keeps: play history in the local database, downloaded tracks as files
 * plus database rows, and albums collected on the test server. Each kind is checked through the
 * screen that lists it. listened seeds history straight through TextbookDao, so nothing has to
 * play first.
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

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.ui.activity.CollectActivity;
import com.calneria.nordarix.ui.activity.MyDownloadActivity;
import com.calneria.nordarix.util.AudioFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What the user keeps: play history, downloaded tracks and collected albums. */
@RunWith(RobolectricTestRunner.class)
public class AudioLibraryTest {

    @Before
    public void setUp() {
        AudioTests.start();
    }

    /**
     * Saves one history record under user "unknown" with a duration of 6000 and the given date
     * string.
     */
    private static void listened(String albumId, String albumTitle, String trackId, String trackTitle, String date) {
        AudioStudyHistoryModel h = new AudioStudyHistoryModel();
        h.setUserId("unknown");
        h.setAlbumId(albumId);
        h.setAlbumTitle(albumTitle);
        h.setTrackId(trackId);
        h.setTrackTitle(trackTitle);
        h.setDuration(6000);
        h.setLastOpenDate(date);
        TextbookDao.getInstance(SPUtils.getApp()).saveAudioStudyHistory(h);
    }

    @Test
    public void historyListsListenedAlbumsAndDeletesThem() {
        // Two records for different albums, so both titles must appear.
        listened("3001", "英语儿歌精选", "300102", "ABC Song", "2024-06-01  10:00:00");
        listened("3003", "唐诗三百首", "300301", "静夜思", "2024-06-02  10:00:00");
        AudioPlayHistoryActivity a = Robolectric.buildActivity(AudioPlayHistoryActivity.class,
                AudioPlayHistoryActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue(waitFor(() -> texts(a).contains("[英语儿歌精选]") && texts(a).contains("[唐诗三百首]")));

        RecyclerView list = a.findViewById(R.id.rv_list);
        // The click on the row at position 0 must start the player.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), next.getComponent().getClassName());

        // The long click on a row comes before the select-all and delete controls are used; after
        // deleting, the list must show its empty text.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        a.findViewById(R.id.ll_all_select).performClick();
        a.findViewById(R.id.tv_delete).performClick();
        assertTrue(waitFor(() -> texts(a).contains("[暂无播放记录]")));
    }

    @Test
    public void downloadedAudioOpensTheAlbumsTracksWhichCanBeDeleted() throws IOException {
        XMLYAlbum album = new XMLYAlbum();
        album.setId(3003);
        album.setAlbumTitle("唐诗三百首");
        XMLYTrack track = new XMLYTrack();
        track.setId(300301);
        track.setAlbumId(3003);
        track.setTrackTitle("静夜思");
        track.setDuration(3);
        // The download size of 4 matches the four bytes written to the file below.
        track.setDownloadSize(4);
        TextbookDao.getInstance(SPUtils.getApp()).saveAudioAlbum(album);
        TextbookDao.getInstance(SPUtils.getApp()).saveAudioTrack(track);
        File file = AudioFileUtils.getAudioFile(3003, 300301);
        // The parent directory may not exist in a fresh test file system, so it is created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }

        MyDownloadActivity downloads = Robolectric.buildActivity(MyDownloadActivity.class,
                MyDownloadActivity.newIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        assertTrue(waitFor(() -> texts(downloads).contains("[唐诗三百首]")));

        AlbumDownloadDetailActivity a = Robolectric.buildActivity(AlbumDownloadDetailActivity.class,
                AlbumDownloadDetailActivity.newIntent(RuntimeEnvironment.getApplication(), 3003)).setup().get();
        assertTrue(waitFor(() -> texts(a).contains("[静夜思]") && texts(a).contains("[唐诗三百首]")));
        // The file must be gone straight after the click, with no wait; only the empty text is
        // polled.
        a.findViewById(R.id.iv_delete).performClick();
        assertFalse(file.exists());
        assertTrue(waitFor(() -> texts(a).contains("[还没有下载音频哦～]")));
    }

    @Test
    public void collectedAlbumsShowOnTheListenTabOfCollections() {
        com.calneria.nordarix.model.UserBean user = TestAccounts.logIn(TestAccounts.newUser(TestAccounts.newPhone(), "123456"));
        // Locking the store while changing its map keeps this update from overlapping other code
        // that locks the same object.
        synchronized (TestServer.start().store()) {
            // computeIfAbsent creates the user's map on the first collection, and the value is the
            // collect time in milliseconds.
            TestServer.start().store().collects.computeIfAbsent(user.getUserId(), k -> new java.util.LinkedHashMap<>())
                    .put("audio:3004", System.currentTimeMillis());
        }
        CollectActivity c = Robolectric.buildActivity(CollectActivity.class,
                CollectActivity.newIntent(RuntimeEnvironment.getApplication(), 2)).setup().get();
        // Album 3004 was added directly in the store, with no click, so its title shows that the
        // screen reads collections from the server.
        assertTrue(waitFor(() -> texts(c).contains("[成语故事]")));
    }
}
