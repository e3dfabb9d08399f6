/*
 * Exercises the reader module's static API as a host app would, against the local stub server.
 * Each test sets up the reader and calls init, then opens screens from a bare Activity and reads
 * the started intents back from its shadow. The tests cover the study-time report when the
 * listening screen closes, refusing a screen that has no sign, handing payment to the host, and
 * which host survives a reset field.
 */
package com.alvimex.book.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.alvimex.book.ui.ReaderTestSupport;
import com.alvimex.book.ui.TBBookDetailsActivity;
import com.alvimex.book.ui.TBBookListenerActivity;
import com.calneria.nordarix.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The module's public API as the host app uses it. */
@RunWith(RobolectricTestRunner.class)
public class TextbookSdkTest {

    /**
     * Runs after every test, failing ones included, so no reader screen stays open into the next
     * test.
     */
    @After
    public void closeScreens() {
        ReaderTestSupport.close();
    }

    @Test
    public void hostOpensListeningAndIsToldHowLongItWasStudied() throws Exception {
        Application app = ReaderTestSupport.setUp();
        String host = TestServer.start().baseUrl();
        TextbookSdk.init(app, "app-key", "课本点读通", "nordarix", host);
        assertEquals("nordarix", TextbookSdk.getAppClient());
        assertEquals(host, TextbookSdk.getAppHost());
        List<Object[]> timed = new ArrayList<>();
        TextbookSdk.setActivityTimeListener((page, time, params) -> timed.add(new Object[]{page, time, params}));

        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        TextbookSdk.openBookListener(shelf, "E3A", ReaderTestSupport.trialSign("E3A"));
        Intent started = shadowOf(shelf).getNextStartedActivity();
        ReaderTestSupport.show(TBBookListenerActivity.class, started);
        // A report is expected once the screen closes; with no report at all, timed.get below is
        // called with index -1 and throws.
        ReaderTestSupport.close();

        // Only the last report is checked, so earlier calls to the listener do not affect the
        // result.
        Object[] last = timed.get(timed.size() - 1);
        assertEquals(TBBookListenerActivity.class.getName(), last[0]);
        assertTrue((Long) last[1] >= 0);
        assertEquals("E3A", ((Bundle) last[2]).getString("id"));
        assertEquals("listen", ((Bundle) last[2]).getString("type"));
    }

    @Test
    public void screensNeedBookAndSignAndPaymentGoesToTheHost() throws Exception {
        Application app = ReaderTestSupport.setUp();
        TextbookSdk.init(app, "app-key", "课本点读通", "nordarix", TestServer.start().baseUrl());
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();

        // An empty sign must start nothing, so the shadow's queue stays empty and
        // getNextStartedActivity answers null.
        TextbookSdk.openBookDetails(shelf, "E3A", "");
        assertNull(shadowOf(shelf).getNextStartedActivity());
        TextbookSdk.openBookDetails(shelf, "E3A", ReaderTestSupport.trialSign("E3A"));
        // With a sign present, the details screen is started for result, so it is read from the
        // for-result queue rather than the plain one.
        org.robolectric.shadows.ShadowActivity.IntentForResult reader = shadowOf(shelf).getNextStartedActivityForResult();
        assertEquals(TBBookDetailsActivity.class.getName(), reader.intent.getComponent().getClassName());
        assertEquals(TextbookSdk.REQUEST_CODE_DETAIL, reader.requestCode);

        // The module does not handle payment itself: the intent names an activity under the host
        // app's package plus .textbookapi, carries the action pay, and packs the book, VIP flag
        // and source as JSON in one string extra.
        TextbookSdk.openPay(shelf, "E3A", true, "detail");
        Intent pay = shadowOf(shelf).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".textbookapi.TextbookPayEntryActivity", pay.getComponent().getClassName());
        assertEquals("pay", pay.getStringExtra("intent_extra_param_action"));
        JSONObject args = new JSONObject(pay.getStringExtra("intent_extra_param_1"));
        assertEquals("E3A", args.getString("bookId"));
        assertTrue(args.getBoolean("openVip"));
        assertEquals("detail", args.getString("from"));
    }

    @Test
    public void aRestartedProcessTalksToTheHostItWasGiven() throws Exception {
        Application app = ReaderTestSupport.setUp();
        String host = TestServer.start().baseUrl();
        TextbookSdk.init(app, "app-key", "课本点读通", "nordarix", host);
        // a new process holds the built-in default until the host app calls init again
        TextbookSdk.appHost = "https://api.sdk-host.example";
        // The assertion requires getAppHost to keep answering the host passed to init, not the
        // value just written into appHost.
        assertEquals(host, TextbookSdk.getAppHost());
    }
}
