/*
 * Tests the main screen: the tab chosen by the intent and by the bottom bar, back twice to exit,
 * the update check, the home ad pop-up and share texts from the server config. startMain calls
 * StartTest.afterConsent before building the activity with a tab code. Tests that change the
 * server's seeded ad or the static Logger flag put the old value back in a finally block, so later
 * tests see it unchanged.
 */
package com.calneria.nordarix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.view.dialog.AdDialog;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.StartTest;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.model.NewVersionModel;
import com.calneria.nordarix.ui.fragment.HomeVideoFragment;
import com.calneria.nordarix.ui.fragment.MeFragment;
import com.calneria.nordarix.widget.dialog.ForceUpgradeAppDialog;
import com.google.gson.JsonObject;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its tabs, the update check, the home pop-up ad and share. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity startMain(String tab) {
        StartTest.afterConsent();
        return Robolectric.buildActivity(MainActivity.class,
                MainActivity.newIntent(RuntimeEnvironment.getApplication(), tab)).setup().get();
    }

    private static Fragment shownTab(MainActivity main) {
        // Returns the visible fragment held in the main container, or null when none is visible.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_container && f.isVisible()) return f;
        }
        return null;
    }

    @Test
    public void intentPicksTheTabAndTheBarSwitchesTabs() {
        // With "400" as the tab code, the Me tab is shown first.
        MainActivity main = startMain("400");
        assertTrue(shownTab(main) instanceof MeFragment);
        main.findViewById(R.id.nav_item_video).performClick();
        // The fragment switch runs on the main looper, so it is idled before the shown tab is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shownTab(main) instanceof HomeVideoFragment);
        // statusCode follows the tab shown, and the video tab gives "500".
        assertEquals("500", main.statusCode);
    }

    @Test
    public void secondBackWithinTwoSecondsLeavesTheApp() {
        MainActivity main = startMain("");
        // The first back press only shows a toast; the second one finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateCheckSaysUpToDateOrOffersTheNewVersion() {
        MainActivity main = startMain("");
        main.checkUpdate(true, true);
        // The server's version is not newer than the app, so the check ends with the up-to-date
        // toast.
        assertTrue(TestAccounts.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast())));

        // This version code is higher than the app's, and forceUpdate set to 1 requests a forced
        // upgrade.
        NewVersionModel newer = new Gson().fromJson("{\"versionCode\":99999,\"versionName\":\"9.9.9\","
                + "\"content\":\"新功能\",\"downloadUrl\":\"" + TestServer.start().baseUrl() + "app.apk\",\"forceUpdate\":1}",
                NewVersionModel.class);
        main.checkNewVersion(newer, true, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForceUpgradeAppDialog && dialog.isShowing());
        // The dialog shows the update content inside brackets.
        assertTrue(StartTest.texts(dialog.getWindow().getDecorView()).contains("[新功能]"));
        // a forced upgrade cannot be put off
        assertTrue(!dialog.findViewById(R.id.cv_cancel).isShown());
    }

    @Test
    public void homeAdPopsUpOnceAndFollowsItsLink() {
        // The first seeded ad's link is swapped for an app link to the collect screen, and the old
        // link is restored in finally.
        JsonObject ad = TestServer.start().store().seed.getAsJsonArray("ads").get(0).getAsJsonObject();
        String link = ad.get("link").getAsString();
        ad.addProperty("link", "kbddt://collect?tabIndex=1");
        try {
            MainActivity main = startMain("");
            assertTrue(TestAccounts.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdDialog));
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.iv_image).performClick();
            assertTrue(!dialog.isShowing());
            Intent opened;
            // Other activities may be started first, so started intents are taken until the
            // collect screen or none is left.
            do {
                opened = shadowOf(main).getNextStartedActivity();
            } while (opened != null && !CollectActivity.class.getName().equals(opened.getComponent().getClassName()));
            assertTrue(opened != null);
            // shown again only two hours later
            assertTrue(!SPUtils.getPreference("com.calneria.nordarix.pref_key_home_popwindows_time", "").isEmpty());
        } finally {
            ad.addProperty("link", link);
        }
    }

    @Test
    public void shareTakesItsTextsFromTheServerConfig() {
        MainActivity main = startMain("");
        // The share title arrives from the server config and is stored in preferences, so waiting
        // on it waits for that config.
        assertTrue(TestAccounts.waitFor(() -> "课本点读".equals(SPUtils.getPreference("key_pref_share_config_title", ""))));
        assertTrue(SPUtils.getPreference("key_pref_share_config_url", "").endsWith("files/share.html"));
        // Debug logging is switched on so the share error reaches the captured log, and the old
        // flag comes back in finally.
        boolean logging = Logger.debugEnabled;
        Logger.debugEnabled = true;
        try {
            // No share client is available in the test, so sharing fails and the activity logs the
            // error under the tag CHAI.
            main.onShare();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // the board's pick (WeChat, first listed) is shared; the app logs the share's error
            assertTrue(ShadowLog.getLogsForTag("CHAI").stream()
                    .anyMatch(l -> l.msg.equals("分享错误:share client not available: WEIXIN")));
        } finally {
            Logger.debugEnabled = logging;
        }
    }
}
