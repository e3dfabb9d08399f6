/*
 * Writes two word lessons of book E3A into BooksDBOpenHelper and then opens TBWordMenuActivity for
 * that book in "recite_words" mode. It checks the title, the two rows, and the label of the second
 * row. Tapping that row must start TBWordExerciseActivity for lesson E3AU02. The lessons are
 * inserted before buildActivity, so they are already stored when the screen starts.
 */
package com.alvimex.book.ui;

import static com.alvimex.book.ui.WordTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.Lesson;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TBWordMenuActivityTest {

    @Test
    public void recitationMenuOpensTheLessonExercise() throws Exception {
        TestServer.start();
        // lessons as the reader caches them with the book
        List<Lesson> lessons = new ArrayList<>();
        // Each triple is lesson id, unit name and lesson name. Every lesson gets book E3A, the
        // word flag set, and kind id 1.
        for (String[] l : new String[][]{{"E3AU01", "Unit 1", "Hello!"}, {"E3AU02", "Unit 2", "Colours"}}) {
            Lesson lesson = new Lesson();
            lesson.setBookId("E3A");
            lesson.setLessonId(l[0]);
            lesson.setUnitName(l[1]);
            lesson.setLessonName(l[2]);
            lesson.setWord(true);
            lesson.setKindId(1);
            lessons.add(lesson);
        }
        BooksDBOpenHelper.getInstance().insertBookLesson("E3A", lessons);

        Intent intent = TBWordMenuActivity.createIntent(RuntimeEnvironment.getApplication(), "E3A", "recite_words");
        TBWordMenuActivity activity = Robolectric.buildActivity(TBWordMenuActivity.class, intent).setup().get();
        assertEquals("天天背单词", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_word_list);
        // Polls until the list has laid out two child rows, one per inserted lesson. The row label
        // joins the unit name with the screen title, for example "Unit 2" followed by " 天天背单词".
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        assertEquals("Unit 2 天天背单词", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name2)).getText().toString());
        // Moves main-looper time forward one second before the tap, so every task posted with a
        // delay of up to that long has run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        list.getChildAt(1).performClick();
        Intent exercise = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBWordExerciseActivity.class.getName(), exercise.getComponent().getClassName());
        // The lesson-id extra is read with its key spelled out as a literal string.
        assertEquals("E3AU02", exercise.getStringExtra("com.alvimex.book.intent_param_lesson_id"));
    }
}
