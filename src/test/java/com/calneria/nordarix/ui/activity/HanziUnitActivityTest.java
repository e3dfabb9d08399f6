/*
 * Checks that a unit's character list is built from a downloaded book pack, and that tapping a
 * character opens the dictionary for it. The test starts a test server and installs the pack for
 * book C1A of publisher RJ from it. It then sets that book as current before creating the activity
 * with a lesson that carries only an id and a title. The list shown therefore depends on both the
 * current book and the lesson id.
 */
package com.calneria.nordarix.ui.activity;

import static com.alvimex.book.ui.WordTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.ui.WordTestSupport;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.manager.CurrentBookManager;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HanziUnitActivityTest {

    @Test
    public void listsUnitCharactersOfDownloadedBook() throws Exception {
        String base = TestServer.start().baseUrl();
        WordTestSupport.installPack(base, "RJ", "C1A");
        // Gson builds the book from JSON, so only the four fields given here are set on it.
        Book book = new Gson().fromJson("{\"publishingId\":\"RJ\",\"bookId\":\"C1A\",\"subjectId\":\"cn\",\"bookName\":\"语文一年级上册\"}", Book.class);
        CurrentBookManager.getInstance().setCurrentBook(book);
        LessonModel lesson = new LessonModel();
        lesson.setLessonId("C1AU01");
        lesson.setLessonTitle("识字 1");

        HanziUnitActivity activity = Robolectric.buildActivity(HanziUnitActivity.class,
                HanziUnitActivity.newIntent(RuntimeEnvironment.getApplication(), lesson)).setup().get();
        assertEquals("识字 1", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_hanzi);
        // The list fills asynchronously, and this lesson in the installed pack is expected to
        // yield exactly three rows.
        assertTrue(waitFor(() -> list.getChildCount() == 3));
        assertEquals("天", ((TextView) list.getChildAt(0).findViewById(R.id.tv_hanzi)).getText().toString());
        assertEquals("部首：大", ((TextView) list.getChildAt(0).findViewById(R.id.tv_bushou)).getText().toString());
        // The third row must start the dictionary screen with its character passed in the word
        // extra.
        list.getChildAt(2).performClick();
        Intent dictionary = shadowOf(activity).getNextStartedActivity();
        assertEquals(DictionaryCNActivity.class.getName(), dictionary.getComponent().getClassName());
        assertEquals("人", dictionary.getStringExtra("com.calneria.nordarix.intent_extra_param_key_word"));
    }
}
