/*
 * Opens the listening screen the way a host app would, through TextbookSdk.openBookListener, and
 * then launches the captured intent by hand. It checks that a Lesson of E3A starts playing on its
 * own, that its unit name is shown, and that the play/pause button stops playback.
 */
package com.alvimex.book.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alvimex.book.bean.Lesson;
import com.alvimex.book.player.PlayerManager;
import com.alvimex.book.utils.TextbookSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alvimex.book.R;

@RunWith(RobolectricTestRunner.class)
public class TBBookListenerActivityTest {

    @After
    public void closeScreens() {
        ReaderTestSupport.close();
    }

    @Test
    public void listeningPlaysTheLessonsOfTheBook() throws Exception {
        ReaderTestSupport.setUp();
        // the host app opens the module's listening page through the SDK
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextbookSdk.openBookListener(host, "E3A", ReaderTestSupport.trialSign("E3A"));
        // Robolectric records the started intent instead of launching it, so the intent is fetched
        // here and shown by ReaderTestSupport.show.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(TBBookListenerActivity.class.getName(), started.getComponent().getClassName());

        TBBookListenerActivity activity = ReaderTestSupport.show(TBBookListenerActivity.class, started);
        TextView unit = activity.findViewById(R.id.tv_unit_name);
        // The unit name loads asynchronously, so the test waits for any text.
        assertTrue(ReaderTestSupport.waitFor(() -> unit.getText().length() > 0));

        // the first lesson's recording starts by itself; the play button pauses it
        PlayerManager player = PlayerManager.getInstance();
        // Waits until playback runs and getResource(2) returns a Lesson. Only then is the cast
        // below made.
        assertTrue(ReaderTestSupport.waitFor(() -> player.isPlaying() && player.getResource(2) instanceof Lesson));
        Lesson playing = (Lesson) player.getResource(2);
        assertEquals("E3A", playing.getBookId());
        assertEquals(playing.getUnitName(), unit.getText().toString());
        activity.findViewById(R.id.btn_playOrPause).performClick();
        assertTrue(ReaderTestSupport.waitFor(() -> !player.isPlaying()));
    }
}
