package com.calneria.nordarix.ui.activity;

import static com.alvimex.book.ui.WordTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.TestServer;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DictionaryENActivityTest {

    @Test
    public void looksUpWordAndKeepsItInHistory() throws Exception {
        TestServer.start();
        DictionaryENActivity activity = Robolectric.buildActivity(DictionaryENActivity.class,
                DictionaryENActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        EditText input = activity.findViewById(R.id.et_input);
        input.setText("hello");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView examples = activity.findViewById(R.id.rv_example);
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
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
        DictionaryENActivity again = Robolectric.buildActivity(DictionaryENActivity.class,
                DictionaryENActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        TagFlowLayout history = again.findViewById(R.id.flowlayout_history);
        assertTrue(waitFor(() -> history.getChildCount() == 1));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_search_history).getVisibility());
        assertEquals("hello", ((TextView) history.getChildAt(0)).getText().toString());
    }
}
