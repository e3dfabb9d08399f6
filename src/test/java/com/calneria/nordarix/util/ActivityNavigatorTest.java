/*
 * Checks that ActivityNavigator.startMain builds an intent that MainActivity reads its status code
 * from, and that ActivityStack.exitApp finishes activities below the one it is handed as well as
 * that one.
 */
package com.calneria.nordarix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alvimex.book.manager.ActivityStack;
import com.calneria.nordarix.StartTest;
import com.calneria.nordarix.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Screens open each other through the navigator, and leaving the app closes every screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNavigatorTest {

    @Test
    public void startMainOpensTheAskedTab() {
        // Called first so that the MainActivity built below starts from the state
        // StartTest.afterConsent sets up.
        StartTest.afterConsent();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startMain(from, "200");
        // The intent startMain sent is fed to a real MainActivity, so the test covers both sides:
        // what the navigator puts in and what MainActivity reads back.
        Intent intent = shadowOf(from).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("200", main.statusCode);
    }

    @Test
    public void exitAppClosesEveryOpenScreen() {
        Activity below = Robolectric.buildActivity(Activity.class).setup().get();
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the top activity is passed in, so below finishing shows that exitApp reaches
        // screens other than its argument.
        ActivityStack.getInstance().exitApp(top);
        assertTrue(below.isFinishing() && top.isFinishing());
    }
}
