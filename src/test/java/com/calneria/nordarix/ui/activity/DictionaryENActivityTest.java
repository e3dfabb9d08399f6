/*
 * Robolectric tests of the English dictionary. Both tests start from lookUpHello, which starts the
 * stub server, opens the screen, types "hello" and fires the search key. The first test reads the
 * example, word-group and synonym rows, follows a word group to a new entry, and searches an
 * unknown word. It then checks that a new screen lists only "hello" in its history. The second
 * test gives a WordGroupAdapter six groups and then seven new ones. It checks that five rows and a
 * footer show, and that tapping the footer reveals the rest.
 */
package com.calneria.nordarix.ui.activity;

import static com.alvimex.book.ui.WordTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calneria.nordarix.Finger;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.model.EnglishModel;
import com.calneria.nordarix.ui.adapter.WordGroupAdapter;
import com.google.gson.Gson;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryENActivityTest {

    @Test
    public void looksUpWordAndKeepsItInHistory() throws Exception {
        DictionaryENActivity activity = lookUpHello();
        EditText input = activity.findViewById(R.id.et_input);
        RecyclerView examples = activity.findViewById(R.id.rv_example);
        // Only the examples are awaited; the word-group and synonym lists are read straight after.
        assertTrue(waitFor(() -> examples.getChildCount() == 1));
        assertEquals("hello", ((TextView) activity.findViewById(R.id.tv_word)).getText().toString());
        assertEquals("1. Hello, I'm Mike.", ((TextView) examples.getChildAt(0).findViewById(R.id.tv_word_en)).getText().toString());
        RecyclerView groups = activity.findViewById(R.id.rv_word_group);
        assertEquals("say hello", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_word_en)).getText().toString());
        RecyclerView synonyms = activity.findViewById(R.id.rv_synonym);
        assertEquals("int. 你好", ((TextView) synonyms.getChildAt(0).findViewById(R.id.tv_word_cn)).getText().toString());

        // a word of a word group opens its own entry
        groups.getChildAt(0).findViewById(R.id.tv_word_en).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DictionaryENActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("say hello", next.getStringExtra("com.calneria.nordarix.intent_extra_param_key_word"));

        // an unknown word gets a message, the next visit lists the searched word
        input.setText("zzzz");
        activity.findViewById(R.id.iv_search).performClick();
        // For the unknown word, only the toast is checked.
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
        DictionaryENActivity again = Robolectric.buildActivity(DictionaryENActivity.class,
                DictionaryENActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        TagFlowLayout history = again.findViewById(R.id.flowlayout_history);
        // Exactly one history tag, "hello", so the unknown search "zzzz" is not kept in the
        // history.
        assertTrue(waitFor(() -> history.getChildCount() == 1));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_search_history).getVisibility());
        assertEquals("hello", ((TextView) history.getChildAt(0)).getText().toString());
    }

    /** Word groups given to the list again replace the first ones: five show, and one footer opens the rest. */
    @Test
    public void wordGroupsGivenAgainReplaceTheFirstOnes() throws Exception {
        DictionaryENActivity activity = lookUpHello();
        RecyclerView groups = activity.findViewById(R.id.rv_word_group);
        assertTrue(waitFor(() -> groups.getChildCount() > 0));

        // Replaces the screen's list adapter with one built over the groups a0 to a5; setNewData
        // then hands it b0 to b6.
        WordGroupAdapter adapter = new WordGroupAdapter(activity, wordGroups("a", 6), groups);
        groups.setAdapter(adapter);
        adapter.setNewData(wordGroups("b", 7));
        // Seven groups give six children: rows b0 to b4 and the footer.
        assertTrue(waitFor(() -> groups.getChildCount() == 6));  // five rows and the footer
        // b4 at index 4 shows that the new groups replaced the a-groups rather than being added
        // after them.
        assertEquals("b4", ((TextView) groups.getChildAt(4).findViewById(R.id.tv_word_en)).getText().toString());

        View footer = groups.getChildAt(5);
        assertEquals(List.of("查看更多"), Books.texts(footer));
        footer.requestRectangleOnScreen(new Rect(0, 0, footer.getWidth(), footer.getHeight()), true);  // scrolled into view
        Finger.tap(footer.findViewById(R.id.tv_show_more));
        // After the tap there are eight children, with b6 at index 6, so all seven groups now
        // show.
        assertTrue(waitFor(() -> groups.getChildCount() == 8));
        assertEquals("b6", ((TextView) groups.getChildAt(6).findViewById(R.id.tv_word_en)).getText().toString());
    }

    /** Opens the dictionary and searches "hello" as a user would, from the keyboard. */
    private static DictionaryENActivity lookUpHello() {
        TestServer.start();
        DictionaryENActivity activity = Robolectric.buildActivity(DictionaryENActivity.class,
                DictionaryENActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        EditText input = activity.findViewById(R.id.et_input);
        input.setText("hello");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return activity;
    }

    /**
     * Builds count groups named prefix followed by the index, so "b" and 7 give b0 to b6, each
     * with the same translation.
     */
    private static List<EnglishModel.WordGroup> wordGroups(String prefix, int count) {
        List<EnglishModel.WordGroup> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new Gson().fromJson("{\"wordGroup\":\"" + prefix + i + "\",\"translation\":\"词组\"}",
                    EnglishModel.WordGroup.class));
        }
        return list;
    }
}
