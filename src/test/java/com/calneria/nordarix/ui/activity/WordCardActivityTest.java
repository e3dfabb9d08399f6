/*
 * Installs the word pack for book E3A from the test server and makes the same book current. It
 * then opens the card screen for lesson E3AU01 and checks the title, the first card's position
 * label and word, and that tapping the word starts the English dictionary with that word.
 */
package com.calneria.nordarix.ui.activity;

import static com.alvimex.book.ui.WordTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alvimex.book.ui.WordTestSupport;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.manager.CurrentBookManager;
import com.calneria.nordarix.model.LessonModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordCardActivityTest {

    @Test
    public void flipsThroughLessonCardsAndLooksWordUp() throws Exception {
        WordTestSupport.installPack(TestServer.start().baseUrl(), "PEP", "E3A");
        // The book fixture has the same publishing and book ids as the installed pack.
        CurrentBookManager.getInstance().setCurrentBook(WordListActivityTest.book());
        LessonModel lesson = new LessonModel();
        lesson.setLessonId("E3AU01");
        lesson.setLessonTitle("Unit 1 Hello!");
        WordCardActivity activity = Robolectric.buildActivity(WordCardActivity.class,
                WordCardActivity.newIntent(RuntimeEnvironment.getApplication(), lesson)).setup().get();
        assertEquals("Unit 1 Hello!", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.vp_word_card);
        // Both counts are polled because the adapter can hold cards before the pager has laid out
        // its first page.
        assertTrue(waitFor(() -> pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0));
        TextView count = pager.getChildAt(0).findViewById(R.id.tv_count);
        // The label is "1/" plus the card total, for example "1/4" when the lesson has four cards.
        assertEquals("1/" + pager.getAdapter().getCount(), count.getText().toString());
        TextView word = pager.getChildAt(0).findViewById(R.id.tv_enWord);
        // trim ignores any whitespace around the word in the view.
        assertEquals("ruler", word.getText().toString().trim());
        word.performClick();
        Intent dictionary = shadowOf(activity).getNextStartedActivity();
        assertEquals(DictionaryENActivity.class.getName(), dictionary.getComponent().getClassName());
        // The extra key is written out as a literal, so a changed key fails here.
        assertEquals("ruler", dictionary.getStringExtra("com.calneria.nordarix.intent_extra_param_key_word"));
    }
}
