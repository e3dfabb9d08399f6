/*
 * Runs the reader's speech evaluation end to end under Robolectric. A fake microphone feeds a
 * steady tone. The test taps a sentence and records through the popup, then checks three things:
 * the result sheet, the score stored for the sentence in the database, and the evaluation bar's
 * result list. A second test lays out a WordWithScoreView at a fixed width and checks that each
 * word's score cell sits with its word and is no wider than needed. After every test, clean-up is
 * handed to ReaderTestSupport.close.
 */
package com.alvimex.book.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SpeechEvaluationBean;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.view.ShadowMovie;
import com.alvimex.book.view.WordWithScoreView;
import com.alvimex.book.view.dialog.SpeechEvaluationResultBottomSheetDialog;
import com.alvimex.book.view.dialog.SpeechEvaluationResultListBottomSheetDialog;
import com.alvimex.book.view.popupwindow.LongSentenceSpeechPopup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.alvimex.book.R;

/** Speech evaluation in the reader, in a JVM of its own: the downloader keeps state between tests. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMovie.class)
public class TBBookDetailsActivitySpeechTest {

    /**
     * Runs after each test, so one test's reader screens are not left behind for the next.
     */
    @After
    public void closeScreens() {
        ReaderTestSupport.close();
    }

    /** A steady voice into the microphone, coming in as fast as a microphone records it (16 kHz). */
    private static void speakIntoMicrophone() {
        // The source set here serves every AudioRecord in the test until another source is set.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // A running sample index kept across reads, so that each buffer continues the same
            // sine wave where the last one stopped, with no phase jump.
            private long sample;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // At 16 samples per millisecond, a read of 1600 samples sleeps 100 ms, the pace of
                // a 16 kHz microphone. The max of 1 keeps reads of fewer than 16 samples from
                // returning with no delay.
                SystemClock.sleep(Math.max(1, size / 16));
                for (int i = 0; i < size; i++, sample++) {
                    // A 440 Hz sine at amplitude 8000, well inside the short range. One cycle
                    // spans 16000 / 440 ≈ 36.4 samples.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                }
                // Reports the whole requested buffer as filled, so the recorder never sees a short
                // read.
                return size;
            }
        });
    }

    @Test
    public void followReadingIsScoredFromTheRecording() throws Exception {
        // Book E3A is opened, and the test waits until a page carrying tappable sentences exists
        // before going on.
        TBBookDetailsActivity activity = ReaderTestSupport.openReader("E3A");
        assertTrue(ReaderTestSupport.waitFor(() -> ReaderTestSupport.pageWithSentences(activity) != null));
        // Granted before the microphone is tapped, so that recording is not stopped by a missing
        // RECORD_AUDIO permission.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        speakIntoMicrophone();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the reader looks at the page first
        // Turning on evaluation mode shows the tips bar. This is checked before any sentence is
        // tapped.
        activity.findViewById(R.id.btn_speech_evaluation).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_speech_evaluation_tips).getVisibility());
        Sentence tapped = ReaderTestSupport.tapFirstSentence(ReaderTestSupport.pageWithSentences(activity));
        // The result of this wait is not asserted. If no popup appeared, the instanceof check
        // below fails, since null is never an instance.
        ReaderTestSupport.waitFor(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null);

        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof LongSentenceSpeechPopup);
        TextView text = popup.getContentView().findViewById(R.id.tv_display_en);
        assertEquals(tapped.getDisplayEN(), text.getText().toString());
        TextView tips = popup.getContentView().findViewById(R.id.tv_tips);
        // the sentence is read out first; a tap on the microphone starts the reading at once
        assertEquals("点击话筒立即开始跟读", tips.getText().toString());

        // The countdown progress view acts as the microphone button. The first click turns the
        // tips into the stop prompt.
        View microphone = popup.getContentView().findViewById(R.id.countdownProgress);
        microphone.performClick();
        assertEquals("点击结束录音", tips.getText().toString());
        assertTrue(ReaderTestSupport.waitFor(microphone::isEnabled));  // recording has started
        // Waits about 1.5 s of wall-clock time, so the fake microphone has audio to deliver before
        // the second click ends the recording.
        long end = System.currentTimeMillis() + 1500;
        ReaderTestSupport.waitFor(() -> System.currentTimeMillis() > end);
        microphone.performClick();

        // the evaluation service scores what it heard; the result sheet shows it and the sentence keeps it
        assertTrue(ReaderTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SpeechEvaluationResultBottomSheetDialog));
        Dialog result = ShadowDialog.getLatestDialog();
        // The popup must be gone once the result sheet is shown.
        assertFalse(popup.isShowing());
        assertEquals("100%", ((TextView) result.findViewById(R.id.tv_pron_accuracy)).getText().toString());
        // The score text carries a trailing 分, which is removed before parsing. For example, "87分"
        // gives 87.
        int score = Integer.parseInt(((TextView) result.findViewById(R.id.tv_score)).getText().toString().replace("分", ""));
        assertTrue(score > 0 && score <= 100);
        // Reads the first sentence stored for the tapped page. Its suggested score, rounded, must
        // equal the sheet's whole-number score; a stored 86.6 must have shown as 87.
        Sentence stored = BooksDBOpenHelper.getInstance().querySentences("E3A", tapped.getPageNo()).get(0);
        assertEquals(score, Math.round(stored.getSpeechEvaluation().getSuggestedScore()));

        // the evaluation bar's result list lists the page, with the sheet's fluency and completion
        String fluency = ((TextView) result.findViewById(R.id.tv_pron_fluency)).getText().toString();
        // Fluency and completion are read from the sheet before it is dismissed, so they can be
        // compared with the list row later.
        String completion = ((TextView) result.findViewById(R.id.tv_pron_completion)).getText().toString();
        result.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // a user's pause between taps
        activity.findViewById(R.id.btn_speech_result).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof SpeechEvaluationResultListBottomSheetDialog);
        assertTrue(list.isShowing());
        // Lets the RecyclerView lay out its rows first. Without this,
        // findViewHolderForAdapterPosition(0) can return null.
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((RecyclerView) list.findViewById(R.id.rv_list)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(fluency, ((TextView) row.findViewById(R.id.tv_pron_fluency)).getText().toString());
        assertEquals(completion, ((TextView) row.findViewById(R.id.tv_pron_completion)).getText().toString());
    }

    /** The word scores of a result sit under their own words, and each word's cell hugs its word. */
    @Test
    public void wordScoresStayOnTheirWordsAndCellsHugTheirWords() {
        // Four heard words with accuracies 90, 90, 30 and 60. The sentence text has a capital "It"
        // while the heard word is "it", and it includes a hyphenated word that must still stay one
        // cell.
        WordWithScoreView view = new WordWithScoreView(RuntimeEnvironment.getApplication());
        List<SpeechEvaluationBean.Word> words = new ArrayList<>();
        String[] heard = {"it", "is", "well-known", "here"};
        double[] accuracy = {90, 90, 30, 60};
        for (int i = 0; i < heard.length; i++) {
            SpeechEvaluationBean.Word word = new SpeechEvaluationBean.Word();
            word.setWord(heard[i]);
            word.setPronAccuracy(accuracy[i]);
            words.add(word);
        }
        view.setSentence("It is well-known here", words);
        // Measured at an exact width of 1080 px with unbounded height, then laid out at that size,
        // so child bounds such as getRight are real values.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        ViewGroup cells = view.findViewById(R.id.flexboxLayout);
        assertEquals(4, cells.getChildCount());
        // In each cell, child 0 holds the score and child 1 the word. An accuracy of 60.0 is shown
        // as "60".
        ViewGroup here = (ViewGroup) cells.getChildAt(3);
        assertEquals("here", ((TextView) here.getChildAt(1)).getText().toString());
        assertEquals("60", ((TextView) here.getChildAt(0)).getText().toString());
        // each cell takes the room of its word, so four short words leave most of the line free
        assertTrue(cells.getChildAt(3).getRight() < 1080 / 2);
    }
}
