/*
 * Checks the unit-word screen for one book: the word list loads eight words, selection counts are
 * shown as "selected/total", and only selected words are passed on to dictation. Two tests store
 * one word as mastered in the book database while the screen is open, then switch tabs to see the
 * mastered list shrink to that word and the wrong-word list stay empty. Selection is counted per
 * tab, so a select-all on one tab does not mark words on another.
 */
package com.alvimex.book.ui;

import static com.alvimex.book.ui.WordTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alvimex.book.bean.Word;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.utils.sign.SignHelper;
import com.calneria.nordarix.Finger;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TBUnitWordActivityTest {

    /** Opens the unit words of E3A and waits until its eight words are listed, none selected. */
    private static TBUnitWordActivity openUnitWords() throws Exception {
        // The helper needs the test server and the player service before the activity is built,
        // because the word list loads while the screen starts.
        TestServer.start();
        WordTestSupport.bindPlayerService();
        // The signed JSON is made for the same book id that the intent names.
        String sign = SignHelper.getSignApi().getSignJson("E3A", "TRIAL_READ");
        Intent intent = TBUnitWordActivity.createIntent(RuntimeEnvironment.getApplication(), "E3A", sign);
        TBUnitWordActivity activity = Robolectric.buildActivity(TBUnitWordActivity.class, intent).setup().get();
        TextView count = activity.findViewById(R.id.tv_select_count);
        // "0/8" means all eight words are loaded and none is selected yet.
        assertTrue(waitFor(() -> "0/8".contentEquals(count.getText())));
        return activity;
    }

    /** Stores "pencil" as mastered, as the quiz's "掌握" button does. */
    private static void masterPencil() {
        // The helper list is ruler then pencil, so index 1 is pencil.
        Word pencil = WordTestSupport.words("E3A", "E3AU01", "ruler=尺子", "pencil=铅笔").get(1);
        pencil.setStatus(1);
        // Writing the word to the database is enough; tests call this after the screen is open and
        // then switch tabs to see it.
        BooksDBOpenHelper.getInstance().updateBookWord(pencil);
    }

    @Test
    public void selectsAllUnitWordsForDictation() throws Exception {
        TBUnitWordActivity activity = openUnitWords();
        TextView count = activity.findViewById(R.id.tv_select_count);
        assertEquals("英语三年级上册", ((TextView) activity.findViewById(R.id.tv_book_name)).getText().toString());

        activity.findViewById(R.id.tv_dictation).performClick();
        // With nothing selected, the dictation button starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.ll_all_select).performClick();
        // Select-all marks every word on the current tab: 8 of 8.
        assertEquals("8/8", count.getText().toString());
        activity.findViewById(R.id.tv_dictation).performClick();
        Intent dictate = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBWordDictateActivity.class.getName(), dictate.getComponent().getClassName());
        ArrayList<Word> words = dictate.getParcelableArrayListExtra(TBWordDictateActivity.EXTRA_SELECTED_WORDS);
        assertEquals(8, words.size());
        // The dictation list keeps the unit order, so ruler comes first.
        assertEquals("ruler", words.get(0).getEnWord());
    }

    @Test
    public void masteredAndWrongTabsFollowTheWordStatus() throws Exception {
        TBUnitWordActivity activity = openUnitWords();
        TextView count = activity.findViewById(R.id.tv_select_count);
        // Pencil becomes mastered only after the screen has loaded the full list.
        masterPencil();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // Tab 1 lists only the mastered word: "0/1", one word and none selected.
        assertTrue(waitFor(() -> "0/1".contentEquals(count.getText())));
        tabs.getTabAt(2).select();
        TextView empty = activity.findViewById(R.id.tvEmptyTips);
        // No word is stored as wrong, so tab 2 shows its empty tip instead of a list.
        assertTrue(waitFor(() -> "暂无错词哦，快去练习吧～".contentEquals(empty.getText())));
        activity.findViewById(R.id.tvEmptyGoTest).performClick();
        // After the empty tip's button, the count shows the eight-word list again with nothing
        // selected.
        assertTrue(waitFor(() -> "0/8".contentEquals(count.getText())));
    }

    @Test
    public void selectAllSelectsTheListOfAnotherTab() throws Exception {
        TBUnitWordActivity activity = openUnitWords();
        TextView count = activity.findViewById(R.id.tv_select_count);
        Finger.tap(activity.findViewById(R.id.ll_all_select));
        assertEquals("8/8", count.getText().toString());
        masterPencil();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // The selection made on tab 0 does not carry over: the mastered tab starts at "0/1".
        assertTrue(waitFor(() -> "0/1".contentEquals(count.getText())));
        Finger.tap(activity.findViewById(R.id.ll_all_select));
        // Select-all on this tab selects its one word, giving "1/1".
        assertEquals("1/1", count.getText().toString());
    }
}
