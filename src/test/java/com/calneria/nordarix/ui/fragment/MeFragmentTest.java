/*
 * Robolectric tests that host MeFragment in a bare FragmentActivity and check the user card, the
 * points shown from the server, the feedback and login entries and the message dot. setUp resets
 * the app and the double-tap guard; show must run before the host field is used, and each test
 * tears the host down at the end.
 */
package com.calneria.nordarix.ui.fragment;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.ui.activity.FeedbackActivity;
import com.calneria.nordarix.ui.activity.login.OauthLoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /**
     * Set by show and kept so each test can drive and end the host's lifecycle.
     */
    private ActivityController<FragmentActivity> host;
    private MeFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestAccounts.freshApp();
        // The double-tap guard keeps the last tap time across tests; the test clock starts over.
        java.lang.reflect.Field last = com.calneria.nordarix.util.ClickUtils.class.getDeclaredField("LAST_CLICK_TIME");
        last.setAccessible(true);
        // Far before any clock time, so the first tap of a test is not taken as a double tap; a
        // quarter of Long.MIN_VALUE keeps a difference such as now minus it inside long range.
        last.setLong(null, Long.MIN_VALUE / 4);
    }

    private View show() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new MeFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The Me tab shows the user, refreshes points from the server and opens its entries. */
    @Test
    public void meTabShowsUserAndOpensEntries() {
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        // 30 points on the server, which the tab must come to show.
        user.point = 30;
        // Already signed today, so the tab's sign-state request changes no points.
        user.lastSignDate = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date());
        TestAccounts.logIn(user);
        View root = show();
        assertEquals("测试用户", text(root, R.id.tv_username));

        // The event makes the tab refresh, after which the server's points appear.
        EventBus.getDefault().post(new EnabledEvent(true));
        assertTrue(waitFor(() -> "30".equals(text(root, R.id.tv_points))));

        root.findViewById(R.id.ll_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        host.pause().stop().destroy();
    }

    /** Logged out, the card invites to log in and tapping it opens login. */
    @Test
    public void loggedOutAvatarOpensLogin() {
        View root = show();
        assertEquals("点击登录", text(root, R.id.tv_username));
        root.findViewById(R.id.civ_avatar).performClick();
        assertEquals(OauthLoginActivity.class.getName(),
                shadowOf(host.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
        host.pause().stop().destroy();
    }

    /** With a message time stored, the message dot goes once the server has no messages left. */
    @Test
    public void messageDotGoesWhenNoMessagesAreLeft() {
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
        // A stored time of the latest message makes the dot show at first.
        com.calneria.baselibrary.utils.SPUtils.setPreference("key_pref_recently_msg_createat", "2024-06-01 00:00:00");
        View dot = show().findViewById(R.id.view_hot_dot_msg);
        assertTrue(waitFor(() -> dot.getVisibility() == View.VISIBLE));

        Store store = com.calneria.nordarix.TestServer.start().store();
        // The store is locked while it is changed, since the server reads it on another thread.
        synchronized (store) {
            // Messages of both kinds are marked deleted up to a far later time, so none are left
            // for this user.
            store.deletedMessages.put(user.userId, new java.util.HashMap<>(java.util.Map.of(
                    "system", "2099-01-01 00:00:00", "activity", "2099-01-01 00:00:00")));
        }
        // Pausing and resuming makes the tab check again, and the dot must go.
        host.pause().resume();
        assertTrue(waitFor(() -> dot.getVisibility() == View.GONE));
        host.pause().stop().destroy();
    }
}
