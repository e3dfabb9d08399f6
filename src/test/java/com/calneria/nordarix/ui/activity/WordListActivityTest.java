/*
 * Opens the word list screen for a book. It checks that lessons from an installed word pack are
 * listed with their word counts, and that tapping a lesson starts the card screen for it. A book
 * whose pack was never installed must show the empty view instead.
 */
package com.calneria.nordarix.ui.activity;

import static com.alvimex.book.ui.WordTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.ui.WordTestSupport;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordListActivityTest {

    /**
     * Gson sets only the four fields given in the JSON. The method is package-private so
     * WordCardActivityTest can make the same book current.
     */
    static Book book() {
        return new Gson().fromJson("{\"publishingId\":\"PEP\",\"bookId\":\"E3A\",\"subjectId\":\"en\",\"bookName\":\"英语三年级上册\"}", Book.class);
    }

    @Test
    public void listsLessonsWithWordCountsAndOpensCards() throws Exception {
        // The pack must be installed before the activity is built, so the lessons are there when
        // it loads.
        WordTestSupport.installPack(TestServer.start().baseUrl(), "PEP", "E3A");
        WordListActivity activity = Robolectric.buildActivity(WordListActivity.class,
                WordListActivity.newIntent(RuntimeEnvironment.getApplication(), book())).setup().get();
        assertEquals("生字表", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_word_list);
        // Two laid-out rows stand for the pack's two lessons.
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        assertEquals("Unit 1 Hello!", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // The label joins its prefix with the number of words in Unit 1, four here.
        assertEquals("总词汇量：4", ((TextView) list.getChildAt(0).findViewById(R.id.tv_wordSize)).getText().toString());
        list.getChildAt(1).performClick();
        Intent cards = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordCardActivity.class.getName(), cards.getComponent().getClassName());
        // The lesson travels as a Parcelable under a literal key; row 1 is the second lesson,
        // E3AU02.
        LessonModel lesson = cards.getParcelableExtra("com.calneria.nordarix.intent_param_lesson");
        assertEquals("E3AU02", lesson.getLessonId());
    }

    @Test
    public void bookWithoutDownloadShowsEmpty() throws Exception {
        // No pack was installed for WY/E4A, and this book has no name set.
        Book book = new Gson().fromJson("{\"publishingId\":\"WY\",\"bookId\":\"E4A\",\"subjectId\":\"en\"}", Book.class);
        WordListActivity activity = Robolectric.buildActivity(WordListActivity.class,
                WordListActivity.newIntent(RuntimeEnvironment.getApplication(), book)).setup().get();
        assertTrue(waitFor(() -> activity.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE));
    }
}
