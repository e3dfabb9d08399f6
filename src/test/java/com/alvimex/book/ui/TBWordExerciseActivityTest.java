/*
 * Checks the word exercise screen: the reader's recite-words entry starts it for a lesson, and one
 * lesson's four questions are answered through the pager, each offering three options. The test
 * reads each question from the shown page's fragment arguments, works out the right option from
 * the question type, answers the first question wrong and the rest right, and expects a 3 right, 1
 * wrong result before the result activity starts. Screens opened from the reader are closed after
 * each test.
 */
package com.alvimex.book.ui;

import static com.alvimex.book.ui.WordTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alvimex.book.bean.Question;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlaybackMediaPlayer.class, qualifiers = "w360dp-h780dp")
public class TBWordExerciseActivityTest {

    /** The question on screen, as the learner sees it, and its answer. */
    private static Fragment current(TBWordExerciseActivity activity) {
        // ViewPager2 keeps off-screen pages below the resumed state, so the resumed fragment with
        // a view is the page on screen.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isResumed() && f.getView() != null) return f;
        }
        return null;
    }

    private static String answer(Question q) {
        // A "chinese_from_english" question is answered with the Chinese word; any other type
        // takes the English word.
        return "chinese_from_english".equals(q.getType()) ? q.getWord().getCnWord() : q.getWord().getEnWord();
    }

    @After
    public void closeScreens() {
        // Runs after every test, whether it passed or failed.
        ReaderTestSupport.close();
    }

    @Test
    @Config(shadows = {ShadowPlaybackMediaPlayer.class, ShadowMovie.class})
    public void readerReciteWordsLessonOpensItsExercise() throws Exception {
        // 背单词 lists the lessons with words; a finger on a lesson starts its exercise
        TBBookDetailsActivity reader = ReaderTestSupport.tapReaderLesson(R.id.ll_member_word);
        // The tap on the lesson starts the exercise activity, which the shadow records.
        Intent exercise = shadowOf(reader).getNextStartedActivity();
        assertEquals(TBWordExerciseActivity.class.getName(), exercise.getComponent().getClassName());
        // The exercise is for the tapped lesson, "E3AU02".
        assertEquals("E3AU02", exercise.getStringExtra("com.alvimex.book.intent_param_lesson_id"));
    }

    @Test
    public void answersEveryWordThenShowsTheResult() throws Exception {
        TestServer.start();
        WordTestSupport.bindPlayer();
        // The lesson intent names the book and one of its lessons.
        Intent intent = TBWordExerciseActivity.createBookLessonIntent(RuntimeEnvironment.getApplication(), "E3A", "E3AU01");
        TBWordExerciseActivity activity = Robolectric.buildActivity(TBWordExerciseActivity.class, intent).setup().get();
        WordTestSupport.showWindow(activity);
        ViewPager2 pager = activity.findViewById(R.id.viewPager2);
        TextView total = activity.findViewById(R.id.tv_total);
        // "1/4" means four questions loaded and the first on screen.
        assertTrue(waitFor(() -> "1/4".contentEquals(total.getText()) && current(activity) != null));

        for (int page = 0; page < 4; page++) {
            final int p = page;
            // Each page is waited for until it is current and its three options are attached.
            assertTrue(waitFor(() -> pager.getCurrentItem() == p && current(activity) != null
                    && ((RecyclerView) current(activity).getView().findViewById(R.id.rv_answer)).getChildCount() == 3));
            Fragment f = current(activity);
            // The question is read from the fragment's arguments, the same data the page shows.
            Question q = f.getArguments().getParcelable("com.alvimex.textbook.argument_question");
            RecyclerView options = f.getView().findViewById(R.id.rv_answer);
            for (int i = 0; i < options.getChildCount(); i++) {
                View option = options.getChildAt(i);
                boolean right = answer(q).contentEquals(((TextView) option.findViewById(R.id.tv_answer)).getText());
                // the first word is answered wrong, the others right
                if (right == (p > 0)) {
                    option.performClick();
                    break;
                }
            }
        }
        // Answering the last question finishes the screen.
        assertTrue(waitFor(activity::isFinishing));
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_right_count)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_error_count)).getText().toString());
        // The result activity is started once the exercise is done.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBExerciseResultActivity.class.getName(), result.getComponent().getClassName());
    }
}
