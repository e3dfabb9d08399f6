/*
 * Checks that the exercise result screen counts answers from the QuestionCache instance. With two
 * of three right, it shows score 66 with the right and wrong counts, and its review button starts
 * a word exercise of only the wrong question. With every answer right, the review button is
 * hidden.
 */
package com.alvimex.book.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alvimex.book.bean.Question;
import com.alvimex.book.bean.Word;
import com.alvimex.book.utils.QuestionCache;
import com.calneria.nordarix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TBExerciseResultActivityTest {

    /**
     * Builds a choose-the-Chinese-meaning question for the given word with three fixed options.
     * Whether it counts as right or wrong depends on which argument of addQuestions receives it.
     */
    private static Question question(Word word) {
        Question q = new Question();
        q.setType("chinese_from_english");
        q.setExplain("看英文，选出正确的中文含义");
        q.setWord(word);
        q.setOptions(new ArrayList<>(Arrays.asList("尺子", "铅笔", "橡皮")));
        return q;
    }

    @Test
    public void showsScoreAndRedoesTheWrongQuestions() {
        ArrayList<Word> words = WordTestSupport.words("E3A", "E3AU01", "ruler=尺子", "pencil=铅笔", "eraser=橡皮");
        // as an exercise of three questions leaves the cache: two right, one wrong
        QuestionCache cache = QuestionCache.getInstance();
        // Cleared first, so questions left by another test do not change the counts.
        cache.clear();
        cache.setCurrentIndex(3);
        // Judging by the asserted counts, the first argument of addQuestions records a right
        // answer and the second a wrong one. Here ruler and eraser are right and pencil is wrong.
        cache.addQuestions(question(words.get(0)), null);
        cache.addQuestions(null, question(words.get(1)));
        cache.addQuestions(question(words.get(2)), null);

        TBExerciseResultActivity result = Robolectric.buildActivity(TBExerciseResultActivity.class,
                TBExerciseResultActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Two of three is 66.67. Since the screen shows "66", the score is truncated, not rounded.
        assertEquals("66", ((TextView) result.findViewById(R.id.tv_score)).getText().toString());
        assertEquals("答对 2 题", ((TextView) result.findViewById(R.id.tv_right_count)).getText().toString());
        assertEquals("答错 1 题", ((TextView) result.findViewById(R.id.tv_error_count)).getText().toString());

        result.findViewById(R.id.tv_review).performClick();
        // The review intent is captured rather than launched, then built here as its own activity.
        Intent redo = shadowOf(result).getNextStartedActivity();
        TBWordExerciseActivity review = Robolectric.buildActivity(TBWordExerciseActivity.class, redo).setup().get();
        // "1/1" means only the single wrong question, pencil, is redone. The next arrow is shown
        // and the progress bar hidden.
        assertEquals("1/1", ((TextView) review.findViewById(R.id.tv_total)).getText().toString());
        assertEquals(View.VISIBLE, review.findViewById(R.id.iv_next).getVisibility());
        assertEquals(View.GONE, review.findViewById(R.id.rl_progress).getVisibility());
    }

    @Test
    public void allRightOffersNoRedo() {
        // Only one right answer is added and setCurrentIndex is not called; one out of one scores
        // 100.
        QuestionCache.getInstance().clear();
        QuestionCache.getInstance().addQuestions(question(WordTestSupport.words("E3A", "E3AU01", "ruler=尺子").get(0)), null);
        TBExerciseResultActivity result = Robolectric.buildActivity(TBExerciseResultActivity.class,
                TBExerciseResultActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertEquals("100", ((TextView) result.findViewById(R.id.tv_score)).getText().toString());
        // With no wrong answers there is nothing to redo, so the review button is gone.
        assertEquals(View.GONE, result.findViewById(R.id.tv_review).getVisibility());
    }
}
