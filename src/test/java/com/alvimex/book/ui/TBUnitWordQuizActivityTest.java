/*
 * Exercises the word quiz activity, whose pager holds a split page, a spelling page and a writing
 * page. The split tests tap answer tiles in the split-answer list and wait for the pager to leave
 * page 0; one of them uses two identical pieces to check that delete frees the card that was
 * actually placed. The writing tests type into the input: a wrong spelling is stored with status 2
 * for the word, and two hint taps leave the typed text in place and show no success animation.
 * Helpers find a tile by its text and a quiz page by its fragment type.
 */
package com.alvimex.book.ui;

import static com.alvimex.book.ui.WordTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alvimex.book.bean.Word;
import com.alvimex.book.bean.WordPhonics;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.ui.fragment.TBUnitWordQuizSplitFragment;
import com.alvimex.book.ui.fragment.TBUnitWordQuizWriteFragment;
import com.calneria.nordarix.Finger;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TBUnitWordQuizActivityTest {

    /**
     * Scans only the attached children; a tile is either a TextView or a view holding tvSpell, and
     * a missing text fails the test with an AssertionError.
     */
    private static View child(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            TextView t = v instanceof TextView ? (TextView) v : v.findViewById(R.id.tvSpell);
            if (t != null && text.contentEquals(t.getText())) return v;
        }
        throw new AssertionError("no tile " + text);
    }

    private static View page(TBUnitWordQuizActivity activity, Class<? extends Fragment> type) {
        // A pager can hold fragments whose views are not created yet; only one with a view is
        // returned, otherwise null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f.getView();
        }
        return null;
    }

    private static TBUnitWordQuizActivity quiz(Word word) {
        TBUnitWordQuizActivity activity = Robolectric.buildActivity(TBUnitWordQuizActivity.class,
                TBUnitWordQuizActivity.newIntent(RuntimeEnvironment.getApplication(), null, word)).setup().get();
        // Gives the activity a visible window, which some view checks and taps rely on.
        WordTestSupport.showWindow(activity);
        return activity;
    }

    @Test
    public void splitPassesToSpellAndWrongWritingGoesToMistakes() throws Exception {
        TestServer.start();
        WordTestSupport.bindPlayerService();
        // The word row is stored in the book database, so the status written later can be read
        // back.
        Word word = WordTestSupport.words("E3A", "E3A01", "pencil=铅笔").get(0);
        List<WordPhonics> splits = new ArrayList<>();
        for (String s : new String[]{"pen", "cil"}) {
            WordPhonics p = new WordPhonics();
            p.setSpelling(s);
            splits.add(p);
        }
        // Two split pieces, "pen" and "cil", give the split page two answer tiles.
        word.setSplits(splits);
        TBUnitWordQuizActivity activity = Robolectric.buildActivity(TBUnitWordQuizActivity.class,
                TBUnitWordQuizActivity.newIntent(RuntimeEnvironment.getApplication(), null, word)).setup().get();
        WordTestSupport.showWindow(activity);
        ViewPager2 pager = activity.findViewById(R.id.viewPager2);
        // The split list is built after the pager creates its first page, so the test polls until
        // both tiles exist.
        assertTrue(waitFor(() -> activity.findViewById(R.id.rvSplitAnswer) != null
                && ((ViewGroup) activity.findViewById(R.id.rvSplitAnswer)).getChildCount() == 2));
        RecyclerView answers = activity.findViewById(R.id.rvSplitAnswer);
        child(answers, "pen").performClick();
        // Tapping the pieces in word order completes the split.
        child(answers, "cil").performClick();
        // the success animation ends, then the quiz moves on to spelling
        assertTrue(waitFor(() -> pager.getCurrentItem() == 1));

        activity.findViewById(R.id.tabWrite).performClick();
        // The write tab moves the pager to page 2; the input exists once that page's view is
        // built.
        assertTrue(waitFor(() -> pager.getCurrentItem() == 2 && activity.findViewById(R.id.writeInput) != null));
        EditText input = activity.findViewById(R.id.writeInput);
        // "pensil" differs from "pencil", so the answer is wrong.
        input.setText("pensil");
        activity.findViewById(R.id.submitButton).performClick();
        // The wrong writing stores status 2 for the word; status 1 is the mastered value used in
        // the unit-word tests.
        assertEquals(2, BooksDBOpenHelper.getInstance().queryBookWord("E3A", "E3A01", 1).getStatus());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void deletingAPieceFreesTheCardThatWasPlacedAmongEqualPieces() throws Exception {
        TestServer.start();
        WordTestSupport.bindPlayerService();
        // Two identical "pa" pieces mean that text alone cannot tell which card a delete should
        // free.
        Word word = WordTestSupport.words("E3A", "E3A01", "papa=爸爸").get(0);
        List<WordPhonics> splits = new ArrayList<>();
        for (String s : new String[]{"pa", "pa"}) {
            WordPhonics p = new WordPhonics();
            p.setSpelling(s);
            splits.add(p);
        }
        word.setSplits(splits);
        TBUnitWordQuizActivity activity = quiz(word);
        ViewPager2 pager = activity.findViewById(R.id.viewPager2);
        assertTrue(waitFor(() -> page(activity, TBUnitWordQuizSplitFragment.class) != null
                && ((ViewGroup) page(activity, TBUnitWordQuizSplitFragment.class).findViewById(R.id.rvSplitAnswer)).getChildCount() == 2));
        View split = page(activity, TBUnitWordQuizSplitFragment.class);
        RecyclerView answers = split.findViewById(R.id.rvSplitAnswer);
        // place the second card, take it back with delete, then place both cards
        Finger.tap(answers.findViewHolderForAdapterPosition(1).itemView);
        // Delete must free card 1, the card placed last; if it freed card 0 instead, card 1 would
        // stay used and the next two taps could not complete the word.
        Finger.tap(split.findViewById(R.id.deleteButton));
        Finger.tap(answers.findViewHolderForAdapterPosition(0).itemView);
        Finger.tap(answers.findViewHolderForAdapterPosition(1).itemView);
        // Page 1 is reached only if both cards were placed after the delete.
        assertTrue(waitFor(() -> pager.getCurrentItem() == 1));
    }

    @Test
    public void aSecondHintTapDoesNotTypeTheAnswer() throws Exception {
        TestServer.start();
        WordTestSupport.bindPlayerService();
        Word word = WordTestSupport.words("E3A", "E3A01", "pencil=铅笔").get(0);
        TBUnitWordQuizActivity activity = quiz(word);
        activity.findViewById(R.id.tabWrite).performClick();
        // isShown() waits for the write page to be the one on screen, not just created.
        assertTrue(waitFor(() -> page(activity, TBUnitWordQuizWriteFragment.class) != null
                && page(activity, TBUnitWordQuizWriteFragment.class).isShown()));
        View write = page(activity, TBUnitWordQuizWriteFragment.class);
        EditText input = write.findViewById(R.id.writeInput);
        // The text typed before the hints is the value that must survive them.
        input.setText("pen");
        Finger.tap(write.findViewById(R.id.hintButton));
        // A second tap while the first hint is still pending must not fill in the answer.
        Finger.tap(write.findViewById(R.id.hintButton));
        // both hint delays run out: the typed text comes back and nothing counts as answered
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        assertEquals("pen", input.getText().toString());
        // No visible success animation means the hints were not counted as a right answer.
        assertNotEquals(View.VISIBLE, write.findViewById(R.id.animationView).getVisibility());
    }
}
