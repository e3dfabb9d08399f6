package com.calneria.nordarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calneria.nordarix.player.PlaybackService;
import com.calneria.nordarix.ui.activity.MainActivity;
import com.calneria.nordarix.ui.activity.SplashActivity;
import com.calneria.nordarix.widget.dialog.UserProtocolDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash, consent as a user gives it, then the main screen with its tabs and the Home tab from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void consentLeadsToMainWithFourTabsAndHomeFromServer() {
        TestAccounts.freshApp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof UserProtocolDialog && consent.isShowing());
        consent.findViewById(R.id.tv_confirm).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        bindPlayer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View root = main.getWindow().getDecorView();
        for (String tab : new String[]{"首页", "视频", "听力", "我的"}) {
            assertTrue(tab, texts(root).contains("[" + tab + "]"));
        }
        // the Home tab's blocks come from the stub server's home sections
        assertTrue(TestAccounts.waitFor(() -> texts(root).contains("[热门课本]") && texts(root).contains("[人教版PEP(三年级上)]")));
    }

    /** The app as it is once consent was given: server up, logged out, SDKs started as the splash starts them. */
    public static void afterConsent() {
        TestAccounts.freshApp();
        ((MyApplication) RuntimeEnvironment.getApplication()).initSdks();
        bindPlayer();
    }

    /** As on a device, binding PlaybackService (the mini player bar of MainActivity) hands back its binder. */
    public static void bindPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.onBind(new Intent(app, PlaybackService.class)));
    }

    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
