/*
 * Runs in Robolectric and covers how the word list is reached and what it sends on. The first test
 * taps the words entry of the reader prepared by ReaderTestSupport and checks that the started
 * intent names TBWordListActivity with lesson E3AU02. The second test loads lesson E3AU01 from the
 * TestServer, waits for four words, toggles selection, and checks what is handed to
 * TBWordDictateActivity. ReaderTestSupport.close runs after each test.
 */
package com.alvimex.book.ui;

import static com.alvimex.book.ui.WordTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.Word;
import com.alvimex.book.view.ShadowMovie;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TBWordListActivityTest {

    @After
    public void closeScreens() {
        ReaderTestSupport.close();
    }

    @Test
    @Config(shadows = ShadowMovie.class)
    public void readerWordsLessonOpensItsWordList() throws Exception {
        // 单词 lists the lessons with words; a finger on a lesson opens its word list
        TBBookDetailsActivity reader = ReaderTestSupport.tapReaderLesson(R.id.ll_words);
        // getNextStartedActivity only returns the intent that was recorded, so no list screen is
        // actually built. The lesson id it carries is the one behind the lesson that
        // ReaderTestSupport taps.
        Intent list = shadowOf(reader).getNextStartedActivity();
        assertEquals(TBWordListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("E3AU02", list.getStringExtra(TBWordListActivity.LESSON_ID_EXTRA));
    }

    @Test
    public void choosesLessonWordsAndStartsDictation() throws Exception {
        // The server and the player-service binding are both set up before buildActivity, so
        // setup() already sees them when the screen loads its words and binds.
        TestServer.start();
        WordTestSupport.bindPlayerService();
        Intent intent = TBWordListActivity.createIntent(RuntimeEnvironment.getApplication(), "E3A", "E3AU01", "Hello! 词汇表");
        TBWordListActivity activity = Robolectric.buildActivity(TBWordListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_word_list);
        // waitFor pumps the main looper for up to 15 s and returns false on timeout. Asserting on
        // it turns a missing server answer into a failure instead of a check on an empty list.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 4));

        // "听写" in the title bar turns on choosing
        activity.rightText.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_dictation).getVisibility());
        TextView count = activity.findViewById(R.id.tv_select_count);
        // After choosing is turned on, all four words start selected. A tap on the select-all row
        // then clears them, giving 0/4.
        assertEquals("已选：4/4", count.getText().toString());
        activity.findViewById(R.id.ll_all_select).performClick();
        assertEquals("已选：0/4", count.getText().toString());
        activity.findViewById(R.id.cv_start_dictate).performClick();
        // With nothing selected, the start button launches nothing, so there is no next started
        // activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // A second tap on select-all selects all four again before dictation starts.
        activity.findViewById(R.id.ll_all_select).performClick();
        activity.findViewById(R.id.cv_start_dictate).performClick();
        Intent dictate = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBWordDictateActivity.class.getName(), dictate.getComponent().getClassName());
        // The title given to createIntent passes through unchanged. The word list keeps the
        // server's order, with "ruler" first.
        assertEquals("Hello! 词汇表", dictate.getStringExtra(TBWordDictateActivity.EXTRA_TITLE));
        ArrayList<Word> words = dictate.getParcelableArrayListExtra(TBWordDictateActivity.EXTRA_SELECTED_WORDS);
        assertEquals("ruler", words.get(0).getEnWord());
        assertEquals(4, words.size());
    }
}
