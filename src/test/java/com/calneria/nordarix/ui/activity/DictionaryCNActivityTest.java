/*
 * A Robolectric test that opens the Chinese dictionary for "天" against the stub server. It waits
 * until the character is shown, then checks the radical line and the three related-word tags.
 * Tapping the first tag starts a screen whose keyword extra is "天空". The synonym section stays
 * hidden.
 */
package com.calneria.nordarix.ui.activity;

import static com.alvimex.book.ui.WordTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.TestServer;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DictionaryCNActivityTest {

    @Test
    public void looksUpCharacterAndOpensRelatedWord() throws Exception {
        TestServer.start();
        Intent intent = DictionaryCNActivity.createIntentWithKeyWord(RuntimeEnvironment.getApplication(), "天");
        DictionaryCNActivity activity = Robolectric.buildActivity(DictionaryCNActivity.class, intent).setup().get();
        TextView hanzi = activity.findViewById(R.id.tv_hanzi);
        // The answer arrives asynchronously, so the test polls until the character is shown; the
        // other views are read only after that.
        assertTrue(waitFor(() -> "天".contentEquals(hanzi.getText())));
        assertEquals("部首：大", ((TextView) activity.findViewById(R.id.tv_bushou)).getText().toString());
        TagFlowLayout zuci = activity.findViewById(R.id.flowlayout_zuci);
        assertEquals(3, zuci.getChildCount());
        zuci.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("天空", next.getStringExtra("com.calneria.nordarix.intent_extra_param_key_word"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_synonym).getVisibility());
    }
}
