/*
 * Tests album playback through the PlayerManager singleton under Robolectric. setUp connects the
 * manager, waits for the connection and loads one 20-track page of album 3001, and every test
 * plays from that track list. Several tests reach a track's end by seeking to 59 000 ms and idling
 * the main Looper for two seconds, and they rely on that to finish the track. Results are read in
 * three places: the manager's state, the MediaPlayer held in TrackPlayer's private "mediaPlayer"
 * field, and the requests the stub server has stored.
 */
package com.calneria.nordarix.player;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.model.PlayerTimerMode;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.activity.audio.AudioTests;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import stubs.server.Store;

/** Background album playback: PlayerManager drives PlaybackService and its TrackPlayer. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private PlayerManager player;
    /**
     * Loaded again in each setUp, so the change one test makes to track 0's download url does not
     * reach the other tests.
     */
    private XMLYTrackList album;

    @Before
    public void setUp() {
        AudioTests.start();
        player = PlayerManager.getInstance(RuntimeEnvironment.getApplication());
        player.connect();
        // connect() is followed by this wait, so no test sends a playback command before
        // isConnected reports true.
        assertTrue(waitFor(player::isConnected));
        // blockingFirst waits on this thread for the first page the repository emits. The same
        // 3001 comes back later as the "id" of each listen report.
        album = DataRepository.getInstance(SPUtils.getApp()).getTrackPage(3001, 1, 20, "asc").blockingFirst();
    }

    @Test
    public void playingATrackShowsTheNotificationAndStoresHistory() {
        // Index 1 is the second track, and the checks below expect it to be "ABC Song" with
        // history track id "300102".
        assertTrue(player.playPlaylistAt(album, 1));
        assertTrue(waitFor(player::isPlaying));
        assertEquals("ABC Song", player.getCurrentTrack().getTrackTitle());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first notification posted. A non-null contentView means the
        // notification was built with a custom RemoteViews layout.
        Notification shown = Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertNotNull(shown.contentView);

        assertTrue(player.pause());
        assertFalse(player.isPlaying());
        // The latest history row is read after the pause, so the test expects the track to be
        // recorded by then.
        AudioStudyHistoryModel last = TextbookDao.getInstance(SPUtils.getApp()).getLatestAudioStudyHistory();
        assertEquals("300102", last.getTrackId());
        assertEquals("英语儿歌精选", last.getAlbumTitle());
    }

    @Test
    public void aTrackCountTimerPausesAfterThatManyTracks() {
        PlayerTimerMode afterOne = new PlayerTimerMode();
        // Mode 1 with value 1 counts tracks. Starting at index 0, the end of the first track moves
        // to index 1 ("ABC Song") but stops playback there, and the mode is then reset to 0.
        afterOne.setMode(1);
        afterOne.setTimerValue(1);
        player.setTimerMode(afterOne);
        assertTrue(player.playPlaylistAt(album, 0));
        assertTrue(waitFor(player::isPlaying));
        player.seekTo(59_000);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(waitFor(() -> !player.isPlaying()));
        assertEquals("ABC Song", player.getCurrentTrack().getTrackTitle());
        assertEquals(0, player.getTimerMode().getMode());
    }

    @Test
    public void listModeStopsAfterTheLastTrack() {
        player.playPlaylistAt(album, 3);
        assertTrue(waitFor(player::isPlaying));
        while (player.getPlayMode() != PlayMode.LIST) player.switchPlayMode();
        player.seekTo(59_000);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(waitFor(() -> !player.isPlaying()));
        // The title is unchanged after the end, so index 3 is treated as the last track of the
        // page.
        assertEquals("Old MacDonald", player.getCurrentTrack().getTrackTitle());
    }

    @Test
    public void afterPauseAndResumeTheEndOfATrackLoadsTheNext() {
        assertTrue(player.playPlaylistAt(album, 0));
        assertTrue(waitFor(player::isPlaying));
        while (player.getPlayMode() != PlayMode.LIST) player.switchPlayMode();
        assertTrue(player.pause());
        assertTrue(player.play());
        assertTrue(waitFor(player::isPlaying));
        Object firstSource = Shadows.shadowOf(trackMediaPlayer()).getDataSource();
        player.seekTo(59_000);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(waitFor(player::isPlaying));
        assertEquals(album.getTracks().get(1).getTrackTitle(), player.getCurrentTrack().getTrackTitle());
        assertNotEquals(firstSource, Shadows.shadowOf(trackMediaPlayer()).getDataSource());
    }

    @Test
    public void aLateUrlReplyForAnEarlierTrackDoesNotReplaceTheChosenOne() throws Exception {
        // the first track has no download url, so its url is asked for, and the answer comes late
        album.getTracks().get(0).setDownloadUrl(null);
        // Counts requests to "audio/url". Only the first request, the one for track 0, is held for
        // 1500 ms.
        AtomicInteger asked = new AtomicInteger();
        TestServer.beforeEachRequest(TestServer.start(), "audio/url", () -> {
            if (asked.incrementAndGet() == 1) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {
                }
            }
        });
        assertTrue(player.playPlaylistAt(album, 0));
        // Waits until the slow request is in flight, so track 1 is chosen while track 0's reply is
        // still pending.
        assertTrue(waitFor(() -> asked.get() == 1));
        assertTrue(player.playIndex(1));
        assertTrue(waitFor(player::isPlaying));
        // 2500 ms is longer than the 1500 ms delay, so by the checks below the late reply has been
        // delivered. waitFor's result is deliberately not asserted here.
        long late = System.currentTimeMillis() + 2500;
        waitFor(() -> System.currentTimeMillis() > late);
        assertEquals("ABC Song", player.getCurrentTrack().getTrackTitle());
        Object source = Shadows.shadowOf(trackMediaPlayer()).getDataSource();
        // Robolectric's DataSource keeps the url in its "dataSource" field. It must hold track 1's
        // url, not the url track 0's reply carried.
        assertEquals(album.getTracks().get(1).getDownloadUrl(), org.robolectric.util.ReflectionHelpers.getField(source, "dataSource"));
    }

    @Test
    public void aFinishedOrSkippedTrackReportsTheTimeListenedToIt() {
        // The stub server's store keeps its posts between tests, so only reports after this count
        // are checked.
        int before = listenReports().size();
        assertTrue(player.playPlaylistAt(album, 0));
        assertTrue(waitFor(player::isPlaying));
        player.seekTo(59_000);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits for the automatic move from track 0 to track 1. playNext then skips track 1, so
        // two reports are expected: one for the finished track and one for the skipped track.
        assertTrue(waitFor(() -> player.isPlaying() && player.getCurrentTrack().getTrackTitle().equals("ABC Song")));
        assertTrue(player.playNext());
        assertTrue(waitFor(() -> listenReports().size() == before + 2));
        for (JsonObject report : listenReports().subList(before, before + 2)) {
            assertEquals("3001", report.get("id").getAsString());
            assertTrue(Long.parseLong(report.get("time").getAsString()) > 0);
        }
    }

    /** The listened times the app has sent to the server. */
    private static List<JsonObject> listenReports() {
        Store store = TestServer.start().store();
        // Holds the store's lock while the matching posts are copied into a new list, so callers
        // get a snapshot. Only posts of kind "userTrack" are kept, and each one's "body" field is
        // returned as a JsonObject.
        synchronized (store) {
            return store.posted.stream().filter(p -> p.kind.equals("userTrack"))
                    .map(p -> ((com.google.gson.JsonElement) p.fields.get("body")).getAsJsonObject()).collect(Collectors.toList());
        }
    }

    private static android.media.MediaPlayer trackMediaPlayer() {
        // Read again on each call, because the field can point to a different player after the
        // track changes.
        return org.robolectric.util.ReflectionHelpers.getField(TrackPlayer.getInstance(), "mediaPlayer");
    }
}
