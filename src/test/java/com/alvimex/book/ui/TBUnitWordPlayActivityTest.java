/*
 * Walks the word player screen through a three-word list, given the list and the word to start on.
 * Each next tap moves the "n/total" index and meaning forward and stops at the last word. From the
 * shown word the screen opens a speaking-practice dialog for that same word and starts the quiz
 * activity. Other tests check that a recreated screen keeps its position, and that a pronunciation
 * animation started on one word stops once the user moves to the next.
 */
package com.alvimex.book.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvimex.book.bean.Word;
import com.calneria.nordarix.Finger;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TBUnitWordPlayActivityTest {

    @Test
    public void stepsThroughWordsAndOpensScoringAndQuiz() throws Exception {
        TestServer.start();
        WordTestSupport.bindPlayerService();
        // Each "english=chinese" pair becomes one word of the unit, in this order.
        ArrayList<Word> words = WordTestSupport.words("E3A", "E3A01", "ruler=尺子", "pencil=铅笔", "eraser=橡皮");
        // Starting at words.get(1) puts the screen on the second of three words, so the index
        // reads "2/3".
        Intent intent = TBUnitWordPlayActivity.createIntent(RuntimeEnvironment.getApplication(), "", words, words.get(1));
        TBUnitWordPlayActivity activity = Robolectric.buildActivity(TBUnitWordPlayActivity.class, intent).setup().get();
        TextView index = activity.findViewById(R.id.tv_word_index);
        TextView meaning = activity.findViewById(R.id.tvMeaning);
        assertEquals("2/3", index.getText().toString());
        assertEquals("铅笔", meaning.getText().toString());

        activity.findViewById(R.id.tv_next_word).performClick();
        // From 2/3 the first tap reaches 3/3; the second tap on the last word leaves it there.
        activity.findViewById(R.id.tv_next_word).performClick();
        assertEquals("3/3", index.getText().toString());
        assertEquals("橡皮", meaning.getText().toString());

        // Scoring has no server config: the practice sheet still opens for the word on screen.
        activity.findViewById(R.id.rlSpeech).performClick();
        // The speech-scoring tap must still open a dialog, and the newest dialog is that sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("eraser", ((TextView) sheet.findViewById(R.id.tvEnWord)).getText().toString());
        // Closes the sheet before the quiz button is tapped.
        sheet.dismiss();

        activity.findViewById(R.id.rlWordQuiz).performClick();
        // The quiz is launched as a new activity, which the shadow records instead of starting.
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBUnitWordQuizActivity.class.getName(), quiz.getComponent().getClassName());
    }

    @Test
    public void keepsTheWordOnScreenWhenRecreated() throws Exception {
        TestServer.start();
        WordTestSupport.bindPlayerService();
        ArrayList<Word> words = WordTestSupport.words("E3A", "E3A01", "ruler=尺子", "pencil=铅笔", "eraser=橡皮");
        // Starting at index 0, two taps go 1/3 to 2/3 to 3/3.
        Intent intent = TBUnitWordPlayActivity.createIntent(RuntimeEnvironment.getApplication(), "", words, words.get(0));
        ActivityController<TBUnitWordPlayActivity> screen = Robolectric.buildActivity(TBUnitWordPlayActivity.class, intent).setup();
        Finger.tap(screen.get().findViewById(R.id.tv_next_word));
        Finger.tap(screen.get().findViewById(R.id.tv_next_word));
        assertEquals("3/3", ((TextView) screen.get().findViewById(R.id.tv_word_index)).getText().toString());

        // recreate() destroys and rebuilds the activity, so the index must come from saved state,
        // not from the intent's start word.
        screen.recreate();
        assertEquals("3/3", ((TextView) screen.get().findViewById(R.id.tv_word_index)).getText().toString());
        assertEquals("橡皮", ((TextView) screen.get().findViewById(R.id.tvMeaning)).getText().toString());
        // Ends the screen's lifecycle so it does not outlive the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void pronunciationIconStopsWhenTheWordIsLeftWhilePlaying() throws Exception {
        String base = TestServer.start().baseUrl();
        WordTestSupport.bindPlayer();
        // Every media source reports a 10000 ms duration and no preparation delay, so playback is
        // still running when the next tap arrives.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ArrayList<Word> words = WordTestSupport.words("E3A", "E3A01", "ruler=尺子", "pencil=铅笔");
        for (Word w : words) {
            // Each word gets its own audio file on the test server, built from its English text.
            w.setUrl(base + "files/audio/word-" + w.getEnWord() + "_1s.mp3");
        }
        Intent intent = TBUnitWordPlayActivity.createIntent(RuntimeEnvironment.getApplication(), "", words, words.get(0));
        ActivityController<TBUnitWordPlayActivity> screen = Robolectric.buildActivity(TBUnitWordPlayActivity.class, intent).setup();
        TBUnitWordPlayActivity activity = screen.get();
        ImageView icon = activity.findViewById(R.id.ivPlayWord);
        Finger.tap(activity.findViewById(R.id.llPronunciation));
        // While the word plays, the icon shows a running AnimationDrawable.
        assertTrue(WordTestSupport.waitFor(() -> icon.getDrawable() instanceof AnimationDrawable
                && ((AnimationDrawable) icon.getDrawable()).isRunning()));

        Finger.tap(activity.findViewById(R.id.tv_next_word));
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.tv_word_index)).getText().toString());
        // Moving on to word 2/2 replaces the animation with a still drawable.
        assertTrue(!(icon.getDrawable() instanceof AnimationDrawable));
        screen.pause().stop().destroy();
    }
}
