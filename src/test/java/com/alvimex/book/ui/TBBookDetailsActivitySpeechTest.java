package com.alvimex.book.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.view.ShadowMovie;
import com.alvimex.book.view.dialog.SpeechEvaluationResultListBottomSheetDialog;
import com.alvimex.book.view.popupwindow.LongSentenceSpeechPopup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import resources.AppResources;

/** Speech evaluation in the reader (job 5.2), in a JVM of its own: the downloader keeps state between tests. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMovie.class)
public class TBBookDetailsActivitySpeechTest {

    @After
    public void closeScreens() {
        ReaderTestSupport.close();
    }

    private TBBookDetailsActivity open(String bookId) throws Exception {
        Application app = ReaderTestSupport.setUp();
        return ReaderTestSupport.show(TBBookDetailsActivity.class,
                TBBookDetailsActivity.createIntent(app, bookId, ReaderTestSupport.trialSign(bookId)));
    }

    @Test
    public void speechEvaluationOpensFollowReadingForTappedSentence() throws Exception {
        TBBookDetailsActivity activity = open("E3A");
        assertTrue(ReaderTestSupport.waitFor(() -> ReaderTestSupport.pageWithSentences(activity) != null));
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));  // the reader looks at the page first
        activity.findViewById(AppResources.IdRes.btn_speech_evaluation).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(AppResources.IdRes.rl_speech_evaluation_tips).getVisibility());
        Sentence tapped = ReaderTestSupport.tapFirstSentence(ReaderTestSupport.pageWithSentences(activity));
        ReaderTestSupport.waitFor(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null);

        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof LongSentenceSpeechPopup);
        assertTrue(popup.isShowing());
        TextView text = popup.getContentView().findViewById(AppResources.IdRes.tv_display_en);
        assertEquals(tapped.getDisplayEN(), text.getText().toString());
        TextView tips = popup.getContentView().findViewById(AppResources.IdRes.tv_tips);
        // the sentence is read out first; a tap on the microphone starts the reading at once
        assertEquals("点击话筒立即开始跟读", tips.getText().toString());

        // closing the follow-reading brings the evaluation bar back; its result list lists the page
        popup.dismiss();
        assertEquals(View.VISIBLE, activity.findViewById(AppResources.IdRes.rl_speech_evaluation_tips).getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));  // a user's pause between taps
        activity.findViewById(AppResources.IdRes.btn_speech_result).performClick();
        Dialog list = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(list instanceof SpeechEvaluationResultListBottomSheetDialog);
        assertTrue(list.isShowing());
    }
}
