/*
 * Drives the touch-area editor with synthetic touches on the page image. A drag from (40,60) to
 * (160,200) must store exactly one area whose start X is less than its end X, and a later tap at
 * (100,120) must open EditSentenceActivity for that area's id. A 30-pixel stroke followed by a tap
 * elsewhere must store no area. touch sends single events and settle pumps the main looper, so
 * results that arrive asynchronously are in place before the checks.
 */
package com.alvimex.book.ui.makebook;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.data.database.MakeBookDBHelper;
import com.calneria.nordarix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddSentenceActivityTest {

    @Before
    public void setUp() {
        MakeBooks.freshApp();
    }

    /**
     * Each event gets the same down time and event time and metaState 0. It is dispatched directly
     * to the view, bypassing the window, and is then recycled because obtain takes it from a
     * shared pool.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Twenty rounds of idling the main looper with 50 ms sleeps between them give background work
     * about one second to post its results back and have them run.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Drags a touch-read area on the page, then taps into it: the edit screen opens for that area. */
    @Test
    public void drawnAreaIsStoredAndTappingItOpensTheEditor() throws Exception {
        Page page = MakeBooks.bookWithPage("MB3", "自制课本");
        AddSentenceActivity activity = Robolectric.buildActivity(AddSentenceActivity.class,
                AddSentenceActivity.createIntent(RuntimeEnvironment.getApplication(), "MB3", page.getPageId())).setup().get();
        ImageView pageView = activity.findViewById(R.id.bookPageLayout);
        assertTrue(waitFor(() -> pageView.getDrawable() != null)); // the page image
        settle(); // and its (still empty) list of areas

        touch(pageView, MotionEvent.ACTION_DOWN, 40, 60);
        touch(pageView, MotionEvent.ACTION_MOVE, 160, 200);
        // ACTION_UP at the last move position ends the stroke over a 120×140-pixel box.
        touch(pageView, MotionEvent.ACTION_UP, 160, 200);
        MakeBookDBHelper db = MakeBookDBHelper.getInstance(activity);
        // The area is written asynchronously, so the database is polled rather than read right
        // after the touches.
        assertTrue(waitFor(() -> !db.queryMakeBookSentence("MB3", page.getPageId()).isEmpty()));
        List<Sentence> stored = db.queryMakeBookSentence("MB3", page.getPageId());
        assertEquals(1, stored.size());
        Sentence area = stored.get(0);
        // Coordinates are stored as strings and are parsed to compare them. Dragging left to
        // right, from 40 to 160, must give a start X below the end X.
        assertTrue(Float.parseFloat(area.getStartX()) < Float.parseFloat(area.getEndX()));

        // The point (100,120) lies inside the drawn box (40–160 by 60–200), so this down/up pair
        // is a tap on the area, not a new stroke.
        touch(pageView, MotionEvent.ACTION_DOWN, 100, 120);
        touch(pageView, MotionEvent.ACTION_UP, 100, 120);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditSentenceActivity.class.getName(), edit.getComponent().getClassName());
        // getLongExtra returns 0 when the extra is missing, so the check passes only if the editor
        // was started with the stored area's id.
        assertEquals(area.getSentenceId(), edit.getLongExtra(EditSentenceActivity.INTENT_PARAM_SENTENCE_ID, 0));
    }

    /** A short stroke that makes no area, then a tap elsewhere: the tap adds no area. */
    @Test
    public void tapAfterAShortStrokeAddsNoArea() throws Exception {
        Page page = MakeBooks.bookWithPage("MB4", "自制课本");
        AddSentenceActivity activity = Robolectric.buildActivity(AddSentenceActivity.class,
                AddSentenceActivity.createIntent(RuntimeEnvironment.getApplication(), "MB4", page.getPageId())).setup().get();
        ImageView pageView = activity.findViewById(R.id.bookPageLayout);
        assertTrue(waitFor(() -> pageView.getDrawable() != null));
        settle();

        touch(pageView, MotionEvent.ACTION_DOWN, 100, 120);
        // This stroke spans only 30×30 pixels, against 120×140 in the first test, and the test
        // expects it to make no area.
        touch(pageView, MotionEvent.ACTION_MOVE, 130, 150);
        touch(pageView, MotionEvent.ACTION_UP, 130, 150);
        // The point (40,60) is outside the short stroke's box, so the tap lands on no area.
        touch(pageView, MotionEvent.ACTION_DOWN, 40, 60);
        touch(pageView, MotionEvent.ACTION_UP, 40, 60);
        // Settling before the check gives any area that is wrongly stored asynchronously time to
        // reach the database.
        settle();
        assertTrue(MakeBookDBHelper.getInstance(activity).queryMakeBookSentence("MB4", page.getPageId()).isEmpty());
    }
}
