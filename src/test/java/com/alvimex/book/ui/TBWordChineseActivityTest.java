/*
 * Checks that a character in the Chinese lesson list opens the app's Chinese dictionary. The
 * lesson screen starts a bridge activity with the tapped character; the test runs that bridge with
 * the same intent and expects it to start the dictionary with the character as an extra.
 */
package com.alvimex.book.ui;

import static com.alvimex.book.ui.WordTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.textbookapi.TextbookPayEntryActivity;
import com.calneria.nordarix.ui.activity.DictionaryCNActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TBWordChineseActivityTest {

    @Test
    public void lessonCharacterOpensChineseDictionary() throws Exception {
        TestServer.start();
        // The second argument becomes the screen title, checked just below.
        Intent intent = TBWordChineseActivity.newIntent(RuntimeEnvironment.getApplication(), "C1A", "语文一年级上册");
        TBWordChineseActivity activity = Robolectric.buildActivity(TBWordChineseActivity.class, intent).setup().get();
        assertEquals("语文一年级上册", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // Rows load after the screen starts, so the test waits for at least one.
        assertTrue(waitFor(() -> list.getChildCount() > 0));
        View row = list.getChildAt(0);
        // The first row shows its unit header.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_unit).getVisibility());
        ViewGroup tags = row.findViewById(R.id.flowlayout_word);
        TextView first = (TextView) tags.getChildAt(0);
        // The character is read from the tag itself, so the test does not depend on which
        // character comes first.
        String character = first.getText().toString();
        first.performClick();

        // the module asks the app to look the character up; the app opens its Chinese dictionary
        Intent bridge = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextbookPayEntryActivity.class.getName(), bridge.getComponent().getClassName());
        // The recorded intent is run as a real activity to see what the bridge starts next.
        TextbookPayEntryActivity entry = Robolectric.buildActivity(TextbookPayEntryActivity.class, bridge).setup().get();
        Intent dictionary = shadowOf(entry).getNextStartedActivity();
        assertEquals(DictionaryCNActivity.class.getName(), dictionary.getComponent().getClassName());
        // The dictionary gets exactly the tapped character under this extra key.
        assertEquals(character, dictionary.getStringExtra("com.calneria.nordarix.intent_extra_param_key_word"));
    }
}
