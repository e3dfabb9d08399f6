/*
 * Robolectric tests that open the player screens and the track list sheet against the test server,
 * checking what plays through the shared PlayerManager singleton. Before each test, setUp calls
 * AudioTests.start, which clears PlayerManager.instance and TrackPlayer's instance and makes every
 * media source 60,000 ms long, so no test sees another's player. Playback starts asynchronously,
 * so each test waits with waitFor on both the current track id and the playing state before it
 * clicks anything. openPlayer turns animations off and must connect the player before it builds
 * PlayXMLYAudioActivity2.
 */
package com.calneria.nordarix.ui.activity.audio;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static com.calneria.nordarix.ui.activity.audio.AudioTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calneria.nordarix.Finger;
import com.calneria.nordarix.R;
import com.calneria.nordarix.StartTest;
import com.calneria.nordarix.player.PlayMode;
import com.calneria.nordarix.player.PlayerManager;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.widget.popupWindows.TrackListPopup;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The player screens: the player page and its track list sheet. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    @Before
    public void setUp() {
        AudioTests.start();
    }

    /**
     * Gives 0 when nothing is loaded, so the waitFor lambdas can compare ids without a null check;
     * no expected id here is 0.
     */
    private static long playingId() {
        XMLYTrack t = PlayerManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentTrack();
        return t == null ? 0 : t.getId();
    }

    @Test
    public void playerPlaysTheTrackAndPauses() {
        // Opens album 3001 at track 300102.
        AudioPlayerActivity a = Robolectric.buildActivity(AudioPlayerActivity.class,
                AudioPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), 3001, 300102, true)).setup().get();
        PlayerManager player = PlayerManager.getInstance(a);
        assertTrue(waitFor(() -> playingId() == 300102 && player.isPlaying()));
        // The track title and the album name must both appear on the page.
        assertTrue(waitFor(() -> texts(a).contains("[ABC Song]") && texts(a).contains("[英语儿歌精选]")));
        // the related albums of the category come from the server
        assertTrue(waitFor(() -> texts(a).contains("[英语睡前故事]")));

        a.findViewById(R.id.iv_play_or_pause).performClick();
        // Checked straight after the click with no wait, so the pause must take effect within
        // performClick.
        assertFalse(player.isPlaying());
        a.findViewById(R.id.iv_next).performClick();
        // Next moves to the following id, 300103, and playback goes on.
        assertTrue(waitFor(() -> playingId() == 300103 && player.isPlaying()));
    }

    @Test
    @Config(qualifiers = "h800dp")  // a phone's height: the player's buttons sit below Robolectric's default 470dp
    public void theEndOfTheListShowsThePlayButtonAgain() {
        AudioPlayerActivity a = Robolectric.buildActivity(AudioPlayerActivity.class,
                AudioPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), 3001, 300104, true)).setup().get();
        PlayerManager player = PlayerManager.getInstance(a);
        assertTrue(waitFor(() -> playingId() == 300104 && player.isPlaying()));
        while (player.getPlayMode() != PlayMode.LIST) Finger.tap(a.findViewById(R.id.rl_play_mode));
        // 59,000 ms is one second before the end of the 60,000 ms media set in AudioTests.start;
        // idling two seconds runs past that end, and in LIST mode the test expects track 300104 to
        // end the list and stop.
        player.seekTo(59_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(waitFor(() -> !player.isPlaying()));
        ImageView playOrPause = a.findViewById(R.id.iv_play_or_pause);
        // The button's drawable is checked through the resource it was created from, which must be
        // the play icon once playback stops.
        assertEquals(R.drawable.ic_play, shadowOf(playOrPause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fastForwardSkipsAheadAndKeepsPlaying() {
        AudioPlayerActivity a = Robolectric.buildActivity(AudioPlayerActivity.class,
                AudioPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), 3001, 300102, true)).setup().get();
        PlayerManager player = PlayerManager.getInstance(a);
        assertTrue(waitFor(() -> playingId() == 300102 && player.isPlaying()));
        long before = player.getProgress();
        a.findViewById(R.id.iv_fast_forward).performClick();
        assertTrue(player.isPlaying());
        // Fast forward must move progress at least 15,000 ms beyond the value read before the
        // click.
        assertTrue(waitFor(() -> player.getProgress() >= before + 15000));
    }

    @Test
    @Config(qualifiers = "h800dp")  // the sheet takes 0.7 of a phone's height, room for the whole album
    public void trackListSheetListsTheAlbumAndOpensATrack() {
        // Opens the sheet for album 3002 with track 300202.
        TrackListDialog d = Robolectric.buildActivity(TrackListDialog.class,
                TrackListDialog.createIntent(RuntimeEnvironment.getApplication(), 3002, 300202, null)).setup().get();
        assertTrue(waitFor(() -> texts(d).contains("[The Three Little Pigs]") && texts(d).contains("[The Ugly Duckling]")));
        assertTrue(texts(d).contains("[共3集]") && texts(d).contains("[1]") && texts(d).contains("[3]"));
        RecyclerView tracks = d.findViewById(R.id.rv_track);
        // Position 2 is the third row, which the test expects to hold track 300203.
        tracks.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The default 0 makes a missing extra fail the comparison.
        assertEquals(300203L, next.getLongExtra(AudioPlayerActivity.EXTRA_TRACK_ID, 0));
    }

    @Test
    public void fullScreenPlayerPlaysTheGivenTrack() {
        PlayerManager player = PlayerManager.getInstance(RuntimeEnvironment.getApplication());
        PlayXMLYAudioActivity2 a = openPlayer(player);
        assertTrue(waitFor(() -> playingId() == 300202 && player.isPlaying()));
        assertTrue(texts(a).contains("[英语睡前故事]") && texts(a).contains("[Goldilocks]"));
        a.findViewById(R.id.iv_next).performClick();
        assertTrue(waitFor(() -> playingId() == 300203 && player.isPlaying()));
    }

    /** Offline, a pull on the player's track list that already holds the album ends instead of spinning on. */
    @Test
    @Config(qualifiers = "h800dp")  // a phone's height: the player's buttons sit below Robolectric's default 470dp
    public void trackListPullOfflineStopsRefreshing() {
        PlayXMLYAudioActivity2 a = openPlayer(PlayerManager.getInstance(RuntimeEnvironment.getApplication()));
        assertTrue(waitFor(() -> playingId() == 300202));
        Finger.tap(a.findViewById(R.id.iv_audio_list));
        // The sheet is a PopupWindow whose content sits outside the activity's window, so its view
        // is fetched from the private trackListPopup field and searched directly.
        View sheet = ((TrackListPopup) ReflectionHelpers.getField(a, "trackListPopup")).getContentView();
        assertTrue(waitFor(() -> StartTest.texts(sheet).contains("[The Ugly Duckling]")));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SmartRefreshLayout refresh = sheet.findViewById(R.id.refreshLayout);
        // autoRefresh returns true only when a refresh has actually begun, so the state check
        // below tests that it ended.
        assertTrue(refresh.autoRefresh());
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the layout must be back in RefreshState.None and the loaded
        // tracks must still be shown.
        assertEquals(RefreshState.None, refresh.getState());
        assertTrue(StartTest.texts(sheet).contains("[The Ugly Duckling]"));
    }

    /** Opens the full-screen player on track 300202 of album 3002, with the player bound first. */
    private static PlayXMLYAudioActivity2 openPlayer(PlayerManager player) {
        // animations off, as a device's developer setting does: the cover would turn for as long as a track plays
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
        // in the app the mini player bar has bound the player before this screen opens
        player.start();
        // The activity is built only once the player is connected, as it would be in the app.
        assertTrue(waitFor(player::isConnected));
        return Robolectric.buildActivity(PlayXMLYAudioActivity2.class,
                PlayXMLYAudioActivity2.createIntent(RuntimeEnvironment.getApplication(), 3002, 300202)).setup().get();
    }
}
