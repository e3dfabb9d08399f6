/*
 * Checks what the Application does at start under Robolectric: it registers the network receiver
 * and records created activities on ActivityStack. It also checks that initSdks copies the single
 * host setting into both clients' URLs.
 */
package com.calneria.nordarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.alvimex.book.manager.ActivityStack;
import com.alvimex.book.utils.TextbookSdk;
import com.calneria.nordarix.broadcast.NetWorkChangReceiver;
import com.calneria.nordarix.net.UrlConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** What the Application sets up at start, and the SDK start after consent. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startTracksActivitiesAndListensForTheNetwork() {
        boolean listening = false;
        // Robolectric creates the Application before each test, so its receivers are already
        // registered; the |= lets any one matching receiver with the connectivity action satisfy
        // the check.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            listening |= w.getBroadcastReceiver() instanceof NetWorkChangReceiver
                    && w.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(listening);

        // Calling create() alone makes an activity the stack's top, and destroy removes it,
        // uncovering the one below.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        assertSame(second.get(), ActivityStack.getInstance().top());
        second.destroy();
        assertSame(first.get(), ActivityStack.getInstance().top());
        first.destroy();
        // Once both are destroyed, the top is no longer first, whether the stack is empty or holds
        // some other activity.
        assertNotSame(first.get(), ActivityStack.getInstance().top());
    }

    @Test
    public void initSdksCarriesTheOneHostSettingIntoBothClients() {
        String host = TestServer.start().baseUrl();
        // TestServer.start has just set apiUrl to the server as well, so it is made stale here to
        // prove that initSdks writes it.
        UrlConstants.apiUrl = "http://stale.invalid/";
        ((MyApplication) RuntimeEnvironment.getApplication()).initSdks();
        assertEquals(host, UrlConstants.apiUrl);
        assertEquals(host, TextbookSdk.appHost);
    }
}
