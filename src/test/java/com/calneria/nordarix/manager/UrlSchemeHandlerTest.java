/*
 * Checks that UrlSchemeHandler.handleUrl turns kbddt links and web addresses into the right
 * screen, using a plain Activity as the caller. The open helper asserts that a link was handled
 * and returns the next intent Robolectric recorded, or null when nothing was started. Every test
 * first calls StartTest.afterConsent. The last test edits the stub server's version seed, and
 * restores it in a finally block so later tests see the original.
 */
package com.calneria.nordarix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.StartTest;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.ui.activity.CollectActivity;
import com.calneria.nordarix.ui.activity.MainActivity;
import com.calneria.nordarix.ui.activity.MarketPraiseActivity;
import com.calneria.nordarix.ui.activity.TextbookActivity;
import com.calneria.nordarix.ui.activity.WebActivity;
import com.calneria.nordarix.widget.dialog.ForceUpgradeAppDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** kbddt:// links from banners, ads and pages open their screens. */
@RunWith(RobolectricTestRunner.class)
public class UrlSchemeHandlerTest {

    /**
     * The url doubles as the assertion message; getNextStartedActivity takes the intent off
     * Robolectric's queue and returns null when none was started.
     */
    private static Intent open(Activity activity, String url) {
        assertTrue(url, UrlSchemeHandler.handleUrl(activity, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachRouteOpensItsOwnScreen() {
        StartTest.afterConsent();
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();

        // The query parameters publishing, subject and grade must reach TextbookActivity as the
        // publishingId, subjectId and gradeId extras.
        Intent textbook = open(top, "kbddt://textbook?publishing=PEP&subject=en&grade=3a");
        assertEquals(TextbookActivity.class.getName(), textbook.getComponent().getClassName());
        assertEquals("PEP", textbook.getStringExtra("publishingId"));
        assertEquals("en", textbook.getStringExtra("subjectId"));
        assertEquals("3a", textbook.getStringExtra("gradeId"));

        Intent collect = open(top, "kbddt://collect?tabIndex=1");
        assertEquals(CollectActivity.class.getName(), collect.getComponent().getClassName());
        // The default of 0 means reading 1 proves the tabIndex parameter was passed through.
        assertEquals(1, collect.getIntExtra("intent_extra_index", 0));

        assertEquals(MarketPraiseActivity.class.getName(), open(top, "kbddt://praise").getComponent().getClassName());

        // A plain https address goes to WebActivity with the whole address, path included, in
        // EXTRA_URL.
        Intent web = open(top, "https://www.reader.example/kbddt/private.html");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.reader.example/kbddt/private.html", web.getStringExtra(WebActivity.EXTRA_URL));
    }

    @Test
    public void unknownLinkAsksForAnUpdateAndARepeatedTapIsDropped() {
        StartTest.afterConsent();
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // An unknown route still counts as handled, since open asserts true, but starts no screen;
        // the toast asks for an update instead.
        assertNull(open(top, "kbddt://somethingNew"));
        // The toast uses a custom view, so its text is read from the tv_toast TextView rather than
        // from the toast itself.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals("当前版本较低，请更新至最新版本！", toast.getText().toString());

        // The same link again at once returns false, which the test name calls a repeated tap
        // being dropped.
        assertFalse(UrlSchemeHandler.handleUrl(top, "kbddt://somethingNew"));
        // A link that is neither kbddt nor http is not handled at all.
        assertFalse(UrlSchemeHandler.handleUrl(top, "about:blank"));
    }

    @Test
    public void metadataAlbumWithAnIdThatIsNoNumberOpensNothing() {
        StartTest.afterConsent();
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // An album id that is not a number is still handled but must start no activity.
        assertNull(open(top, "kbddt://metadata_album?id=abc&name=童话&calc_dimension=1"));
    }

    @Test
    public void newVersionLinkFromAnotherScreenRunsTheUpdateCheckOnMain() {
        StartTest.afterConsent();
        // today's daily check already done, so only the link asks for the version
        SPUtils.setPreference("key_pref_update_version", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
        JsonObject version = TestServer.start().store().seed.getAsJsonObject("newVersion");
        String name = version.get("versionName").getAsString();
        // The versionName and versionCode are kept so the finally block can put the seed back.
        int code = version.get("versionCode").getAsInt();
        version.addProperty("versionName", "5.3.0");
        // A higher version name and code make the server report a newer version than the app has.
        version.addProperty("versionCode", 530);
        try {
            // MainActivity is built and set up first, so the link's intent is delivered to a
            // running instance.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                    MainActivity.newIntent(RuntimeEnvironment.getApplication(), "")).setup();
            Activity top = Robolectric.buildActivity(Activity.class).setup().get();
            // The newVersion link only starts MainActivity; the check itself runs when the intent
            // reaches it.
            Intent opened = open(top, "kbddt://newVersion");
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            // newIntent hands the started intent to the running MainActivity, as the platform does
            // for an activity already on top.
            main.newIntent(opened);
            // waitFor runs the main looper until the latest dialog is a ForceUpgradeAppDialog,
            // since the version request answers asynchronously.
            assertTrue(TestAccounts.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ForceUpgradeAppDialog));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The dialog must show the seed's update notes, proving it is built from the server's
            // answer.
            assertTrue(StartTest.texts(dialog.getWindow().getDecorView()).contains("优化点读体验"));
        } finally {
            version.addProperty("versionName", name);
            version.addProperty("versionCode", code);
        }
    }
}
