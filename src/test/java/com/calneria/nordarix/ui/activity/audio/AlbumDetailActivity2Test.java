/*
 * Tests the audio album detail screen against the test server and the local database. It covers
 * the header and track catalogue, and collecting: first a guest is sent to login, then a signed-in
 * user's collection is stored on the server. It also covers the mini-player bar, which is fed by
 * saved listening history, and downloading a track through the file-download service.
 * AudioTests.start runs before every test, and open builds the screen for an album id. Assertions
 * match whole texts wrapped in brackets, as texts(a) returns them.
 */
package com.calneria.nordarix.ui.activity.audio;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static com.calneria.nordarix.ui.activity.audio.AudioTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.util.AudioFileUtils;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Album detail: header, catalogue, collecting, and the mini-player bar over it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivity2Test {

    @Before
    public void setUp() {
        AudioTests.start();
    }

    private AlbumDetailActivity2 open(long albumId) {
        // setup takes the activity through create, start and resume, so loading has begun when
        // open returns.
        return Robolectric.buildActivity(AlbumDetailActivity2.class,
                AlbumDetailActivity2.newIntent(RuntimeEnvironment.getApplication(), albumId)).setup().get();
    }

    @Test
    public void showsAlbumAndItsTracks() {
        AlbumDetailActivity2 a = open(3001);
        assertTrue(waitFor(() -> texts(a).contains("[英语儿歌精选]") && texts(a).contains("[Hello Song]")
                && texts(a).contains("[Old MacDonald]")));
        // The episode count is checked only after the wait, once the tracks have loaded.
        assertTrue(texts(a).contains("[共4集]"));
        RecyclerView tracks = a.findViewById(R.id.rv_track);
        // row 0 is the catalogue header
        tracks.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(300102L, next.getLongExtra(AudioPlayerActivity.EXTRA_TRACK_ID, 0));
    }

    @Test
    public void collectNeedsLoginThenIsStoredOnTheServer() {
        AlbumDetailActivity2 a = open(3002);
        assertTrue(waitFor(() -> texts(a).contains("[英语睡前故事]")));
        a.findViewById(R.id.tv_collect).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        // Only "Login" in the class name is checked, so any login screen passes.
        assertTrue(login.getComponent().getClassName().contains("Login"));

        // The user logs in while the screen is open; the second click must see the new session
        // without recreating the activity.
        TestAccounts.logIn(TestAccounts.newUser(TestAccounts.newPhone(), "123456"));
        a.findViewById(R.id.tv_collect).performClick();
        assertTrue(waitFor(() -> texts(a).contains("[已收藏]")));
        String userId = com.calneria.nordarix.util.UserManager.getInstance().getCurrentUser().getUserId();
        // Collections are keyed "audio:" plus the album id under the user's id.
        assertTrue(TestServer.start().store().collects.get(userId).containsKey("audio:3002"));
    }

    @Test
    public void miniPlayerShowsTheLastTrackAndOpensThePlayer() {
        AudioStudyHistoryModel h = new AudioStudyHistoryModel();
        // No one logs in in this test; the record is saved under the user id "unknown".
        h.setUserId("unknown");
        h.setAlbumId("3002");
        h.setAlbumTitle("英语睡前故事");
        h.setTrackId("300201");
        h.setTrackTitle("The Three Little Pigs");
        h.setPlayPosition(1000);
        h.setDuration(8000);
        h.setLastOpenDate("2024-06-01  10:00:00");
        // The record is saved before the screen opens, so the bar can find it on the first load.
        TextbookDao.getInstance(SPUtils.getApp()).saveAudioStudyHistory(h);

        AlbumDetailActivity2 a = open(3001);
        // The bar shows album 3002's track even though the screen is for album 3001.
        View bar = a.findViewById(R.id.playerFloatView);
        assertTrue(waitFor(() -> bar.getVisibility() == View.VISIBLE && texts(a).contains("[The Three Little Pigs]")));
        bar.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The extras come from the history record, not from the open album: album 3002, track
        // 300201.
        assertEquals(3002L, next.getLongExtra(AudioPlayerActivity.EXTRA_ALBUM_ID, 0));
        assertEquals(300201L, next.getLongExtra(AudioPlayerActivity.EXTRA_TRACK_ID, 0));
    }

    @Test
    public void downloadingATrackWritesItsFileAndListsItUnderDownloads() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // the download service hands back its binder, as on a device
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        AlbumDetailActivity2 a = open(3001);
        assertTrue(waitFor(() -> texts(a).contains("[Hello Song]")));
        RecyclerView tracks = a.findViewById(R.id.rv_track);
        // Position 1 is the first track, 300101, whose download button is tapped.
        tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_download).performClick();
        File file = AudioFileUtils.getAudioFile(3001, 300101);
        // Both the file's bytes and the track row in the database must exist before the downloads
        // screen is opened.
        assertTrue(AudioTests.waitWithClock(() -> file.length() > 0 && !TextbookDao.getInstance(SPUtils.getApp()).getAudioTracks(3001).isEmpty()));

        AlbumDownloadDetailActivity downloads = Robolectric.buildActivity(AlbumDownloadDetailActivity.class,
                AlbumDownloadDetailActivity.newIntent(app, 3001)).setup().get();
        assertTrue(waitFor(() -> texts(downloads).contains("[Hello Song]") && texts(downloads).contains("[英语儿歌精选]")));
    }
}
