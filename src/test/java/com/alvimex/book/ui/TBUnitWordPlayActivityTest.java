package com.alvimex.book.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alvimex.book.bean.Word;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TBUnitWordPlayActivityTest {

    @Test
    public void stepsThroughWordsAndOpensScoringAndQuiz() throws Exception {
        TestServer.start();
        WordTestSupport.bindPlayerService();
        ArrayList<Word> words = WordTestSupport.words("E3A", "E3A01", "ruler=尺子", "pencil=铅笔", "eraser=橡皮");
        Intent intent = TBUnitWordPlayActivity.createIntent(RuntimeEnvironment.getApplication(), "", words, words.get(1));
        TBUnitWordPlayActivity activity = Robolectric.buildActivity(TBUnitWordPlayActivity.class, intent).setup().get();
        TextView index = activity.findViewById(R.id.tv_word_index);
        TextView meaning = activity.findViewById(R.id.tvMeaning);
        assertEquals("2/3", index.getText().toString());
        assertEquals("铅笔", meaning.getText().toString());

        activity.findViewById(R.id.tv_next_word).performClick();
        activity.findViewById(R.id.tv_next_word).performClick();
        assertEquals("3/3", index.getText().toString());
        assertEquals("橡皮", meaning.getText().toString());

        // Scoring has no server config: the practice sheet still opens for the word on screen.
        activity.findViewById(R.id.rlSpeech).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("eraser", ((TextView) sheet.findViewById(R.id.tvEnWord)).getText().toString());
        sheet.dismiss();

        activity.findViewById(R.id.rlWordQuiz).performClick();
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBUnitWordQuizActivity.class.getName(), quiz.getComponent().getClassName());
    }
}
