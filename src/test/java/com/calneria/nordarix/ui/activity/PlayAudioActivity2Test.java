/*
 * Plays one lesson from pick to sound. It unpacks one book's free pack, picks the lesson on the
 * audio selection screen, and builds the player from the intent that screen starts. The player's
 * title and sentence views are polled as playback moves on. setUp binds both audio services
 * through Books before any screen opens. It also gives every media source a fixed duration, so the
 * shadow media player can finish each sentence and advance.
 */
package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.service.PlayAudioService2;
import com.calneria.nordarix.service.PlayerAudioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayAudioActivity2Test {

    /**
     * Playback service, created by Robolectric and kept for the whole test.
     */
    private PlayerAudioService player;
    /**
     * Queue service, kept and bound the same way as the player.
     */
    private PlayAudioService2 queue;

    @Before
    public void setUp() {
        TestAccounts.freshApp();
        // Every data source reports 1500 ms of duration and no preparation delay, so each sentence
        // can start and complete under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // The services answer through handlers that hold them weakly; the system keeps them alive.
        player = Robolectric.setupService(PlayerAudioService.class);
        // The binder from onBind is registered with Books under the service's class, so screens
        // that bind to this class reach this instance.
        Books.bind(PlayerAudioService.class, player.onBind(null));
        queue = Robolectric.setupService(PlayAudioService2.class);
        Books.bind(PlayAudioService2.class, queue.onBind(null));
    }

    /**
     * The lesson picked for listening plays in the background services sentence by
     * sentence; the player shows the lesson and the sentence being read.
     */
    @Test
    public void pickedLessonIsReadSentenceBySentence() throws Exception {
        Books.unpackFreePack("PEP", "E3B");
        SelectAudioActivity select = Robolectric.buildActivity(SelectAudioActivity.class,
                SelectAudioActivity.newIntent(Robolectric.buildActivity(TextbookActivity.class).get(), Books.serverBook("PEP", "E3B"))).setup().get();
        RecyclerView lessons = select.findViewById(R.id.rv_lessons);
        // Only one lesson has audio in the free pack, so exactly one row must appear.
        assertTrue(waitFor(() -> lessons.getAdapter().getItemCount() == 1));
        Books.row(lessons, 0).performClick();
        select.findViewById(R.id.tv_confirm).performClick();
        // The player is started asynchronously after confirm; peek polls without consuming, and
        // the next line takes the intent.
        assertTrue(waitFor(() -> shadowOf(select).peekNextStartedActivity() != null));
        Intent play = shadowOf(select).getNextStartedActivity();

        PlayAudioActivity2 a = Robolectric.buildActivity(PlayAudioActivity2.class, play).setup().get();
        TextView title = a.findViewById(R.id.tv_title), sentence = a.findViewById(R.id.tv_display);
        assertTrue(Books.waitFor(() -> title.getText().toString().startsWith("英语三年级下册 Unit 1")));
        // The two sentence checks run in order, so passing both shows the display moving from the
        // first sentence to the next one.
        assertTrue(Books.waitFor(() -> sentence.getText().toString().equals("Welcome!\n欢迎！")));
        assertTrue(Books.waitFor(() -> sentence.getText().toString().equals("I'm from the UK.\n我来自英国。")));
    }
}
