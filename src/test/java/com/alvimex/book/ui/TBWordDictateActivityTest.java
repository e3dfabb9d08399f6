/*
 * Runs the word dictation screen: a countdown with a "跳过" skip button, then each word read aloud,
 * then a finish dialog and a result list for checking. Settings of one repeat and interval "1"
 * keep the run short, and each word points at a short audio file on the test server. Other tests
 * cancel the leave dialog and expect dictation to go on, and check that a single word disables
 * next yet still reaches the finish dialog.
 */
package com.alvimex.book.ui;

import static com.alvimex.book.ui.WordTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.Word;
import com.alvimex.book.utils.DictationSettings;
import com.calneria.nordarix.Finger;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * ShadowPlaybackMediaPlayer is registered for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlaybackMediaPlayer.class)
public class TBWordDictateActivityTest {

    @Test
    public void dictatesEachWordThenListsThemForChecking() throws Exception {
        String base = TestServer.start().baseUrl();
        WordTestSupport.bindPlayer();
        // Repeat count "1" is what the label "每项读1遍" reports.
        DictationSettings.setRepeatCount("1");
        DictationSettings.setInterval("1");
        ArrayList<Word> words = WordTestSupport.words("E3A", "E3A01", "ruler=尺子", "pencil=铅笔");
        for (Word w : words) {
            // Each word's URL names a one-second file on the test server.
            w.setUrl(base + "files/audio/word-" + w.getEnWord() + "_1s.mp3");
        }
        TBWordDictateActivity activity = Robolectric.buildActivity(TBWordDictateActivity.class,
                TBWordDictateActivity.createIntent(RuntimeEnvironment.getApplication(), "单词听写", words)).setup().get();
        WordTestSupport.showWindow(activity);
        assertEquals("每项读1遍", ((TextView) activity.findViewById(R.id.tv_repeat_count)).getText().toString());
        TextView skip = activity.findViewById(R.id.tv_setting);
        // The countdown offers its skip button once the screen is ready; polling waits for both
        // its text and visibility.
        assertTrue(waitFor(() -> "跳过".contentEquals(skip.getText()) && skip.getVisibility() == View.VISIBLE));
        skip.performClick();
        // Skipping the countdown shows the dictation panel at once.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_dictate).getVisibility());
        assertEquals("单词听写", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // each word is read once, the pager moves on, and after the last one dictation asks to finish
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The finish dialog appears on its own after the last word, with no next tap.
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("恭喜你完成全部听写，确定结束吗？", ((TextView) done.findViewById(R.id.tv_message)).getText().toString());
        done.findViewById(R.id.tv_confirm).performClick();
        // Confirming swaps the dictation panel for the result panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result).getVisibility());
        assertEquals("共听写了2项，请核对～", ((TextView) activity.findViewById(R.id.tv_result_count)).getText().toString());
        RecyclerView result = activity.findViewById(R.id.rv_result_word);
        // Both dictated words are listed for checking.
        assertEquals(2, result.getAdapter().getItemCount());
    }

    @Test
    public void countdownGoesOnWhenLeavingIsCancelled() throws Exception {
        WordTestSupport.bindPlayer();
        ArrayList<Word> words = WordTestSupport.words("E3A", "E3A01", "ruler=尺子");
        ActivityController<TBWordDictateActivity> screen = Robolectric.buildActivity(TBWordDictateActivity.class,
                TBWordDictateActivity.createIntent(RuntimeEnvironment.getApplication(), "单词听写", words)).setup();
        TBWordDictateActivity activity = screen.get();
        WordTestSupport.showWindow(activity);
        // Back during dictation asks before leaving instead of closing.
        Finger.tap(activity.findViewById(R.id.iv_back));
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals("听写还没结束，确定要退出吗？", ((TextView) leave.findViewById(R.id.tv_message)).getText().toString());
        // The cancel button keeps the screen open.
        Finger.tap(leave.findViewById(R.id.tv_cancle));
        // The countdown goes on and the dictation panel is shown.
        assertTrue(waitFor(() -> activity.findViewById(R.id.ll_dictate).getVisibility() == View.VISIBLE));
        // Ends the screen's lifecycle so nothing keeps running after the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void aSingleWordOffersNoNextWordAndStillFinishes() throws Exception {
        String base = TestServer.start().baseUrl();
        WordTestSupport.bindPlayer();
        DictationSettings.setRepeatCount("1");
        DictationSettings.setInterval("1");
        ArrayList<Word> words = WordTestSupport.words("E3A", "E3A02", "desk=书桌");
        words.get(0).setUrl(base + "files/audio/word-desk_1s.mp3");
        ActivityController<TBWordDictateActivity> screen = Robolectric.buildActivity(TBWordDictateActivity.class,
                TBWordDictateActivity.createIntent(RuntimeEnvironment.getApplication(), "单词听写", words)).setup();
        TBWordDictateActivity activity = screen.get();
        WordTestSupport.showWindow(activity);
        TextView skip = activity.findViewById(R.id.tv_setting);
        assertTrue(waitFor(() -> "跳过".contentEquals(skip.getText()) && skip.getVisibility() == View.VISIBLE));
        skip.performClick();
        // The next button is only checked once it is on screen.
        assertTrue(waitFor(() -> activity.findViewById(R.id.iv_next) != null && activity.findViewById(R.id.iv_next).isShown()));

        // the only word is also the last one: next is off, and a tap on it does not stop the dictation
        View next = activity.findViewById(R.id.iv_next);
        // With one word, the current word is also the last, so next is disabled.
        assertFalse(next.isEnabled());
        Finger.tap(next);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("恭喜你完成全部听写，确定结束吗？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        // the shared player forgets this screen, as when the user leaves it
        screen.pause().stop().destroy();
    }
}
