/*
 * Drives the account screens under Robolectric by typing into EditTexts and clicking views and
 * dialog buttons. Each test then checks two things: the app's UserManager state and the records in
 * the stub server's Store. setUp resets the app with TestAccounts.freshApp and keeps the
 * StubServer it returns, whose store holds users and tokens. Flows that need an SMS code click the
 * code button and wait for TestAccounts.smsCode(phone) to become non-null, then type that code
 * back. Most tests take a new number from TestAccounts.newPhone, so accounts made in one test do
 * not collide with another's.
 */
package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alvimex.book.utils.EncryptUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.util.UserManager;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountActivitiesTest {

    /**
     * The stub server for the current test. Its store's users map is keyed by user id and its
     * tokens map by token.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestAccounts.freshApp();
    }

    /**
     * Casts the found view to EditText, so a wrong id makes the test fail with ClassCastException.
     */
    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A WeChat bind token plus phone and SMS code makes an account bound to that WeChat. */
    @Test
    public void bindPhoneAfterWechatLogin() {
        String phone = TestAccounts.newPhone();
        synchronized (server.store()) {
            server.store().tokens.put("wxbind1" + phone, "wx:wx_open" + phone);
        }
        // The bind token travels in the intent, so the screen needs no login first.
        BindPhoneActivity a = Robolectric.buildActivity(BindPhoneActivity.class,
                BindPhoneActivity.newIntent(RuntimeEnvironment.getApplication(), "wxbind1" + phone)).setup().get();
        set(a, R.id.et_phone, phone);
        a.findViewById(R.id.btn_SMSCode).performClick();
        assertTrue(waitFor(() -> TestAccounts.smsCode(phone) != null));
        set(a, R.id.et_SMSCode, TestAccounts.smsCode(phone));
        set(a, R.id.et_password, "abc123");
        a.findViewById(R.id.btn_bind).performClick();
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The server account is found through the app's current user, so this also shows the bind
        // logged that user in.
        Store.User bound = server.store().users.get(UserManager.getInstance().getCurrentUser().getUserId());
        assertEquals(phone, bound.phoneNumber);
        assertEquals("wx_open" + phone, bound.wxOpenId);
    }

    /** Phone, code and password register an account, log it in and open the main screen. */
    @Test
    public void register() {
        String phone = TestAccounts.newPhone();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        set(a, R.id.et_phone, phone);
        a.findViewById(R.id.btn_SMSCode).performClick();
        assertTrue(waitFor(() -> TestAccounts.smsCode(phone) != null));
        set(a, R.id.et_SMSCode, TestAccounts.smsCode(phone));
        set(a, R.id.et_new_password, "abc123");
        // Checked only after phone, code and password are all filled in.
        assertTrue(a.findViewById(R.id.btn_register).isEnabled());
        a.findViewById(R.id.btn_register).performClick();
        assertTrue(waitFor(UserManager.getInstance()::hasUser));
        assertEquals(phone, UserManager.getInstance().getCurrentUser().getPhoneNumber());
        Store.User created = server.store().users.get(UserManager.getInstance().getCurrentUser().getUserId());
        // The server must hold EncryptUtil.getPassword("abc123"), not the plain password.
        assertEquals(EncryptUtil.getPassword("abc123"), created.password);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A number that already has an account gets no register code. */
    @Test
    public void registeredNumberGetsNoCode() {
        String phone = TestAccounts.newPhone();
        // Creates the account first, so the number is already taken when the code is asked for.
        TestAccounts.newUser(phone, "abc123");
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        set(a, R.id.et_phone, phone);
        a.findViewById(R.id.btn_SMSCode).performClick();
        assertTrue(waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())));
        // No code may have been issued at all, not just a toast shown.
        assertNull(TestAccounts.smsCode(phone));
    }

    /** A new nickname is saved on the server and shown. */
    @Test
    public void editNickname() {
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        a.findViewById(R.id.rl_username).performClick();
        // The row click opens an input dialog, and getLatestDialog picks it up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("小明");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(waitFor(() -> "小明".equals(((TextView) a.findViewById(R.id.tv_username)).getText().toString())));
        // user is the same Store.User object the server updates, so the saved name can be read
        // from it directly.
        assertEquals("小明", user.userName);
        assertEquals("小明", UserManager.getInstance().getCurrentUser().getUserName());
    }

    /** Logging out ends the server session and the stored user. */
    @Test
    public void logout() {
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        String token = TestAccounts.logIn(user).getToken();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.btn_logout).performClick();
        // Logging out asks for confirmation, and tv_confirm accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(waitFor(a::isFinishing));
        assertFalse(UserManager.getInstance().hasUser());
        // The server must have dropped the token, not only the app its stored user.
        assertNull(server.store().tokens.get(token));
    }

    /** Logged out, settings offer neither logout nor closing the account. */
    @Test
    public void settingsHideAccountRowsWhenLoggedOut() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // isShown is false when the view or any ancestor is not visible, so either way of hiding
        // the rows passes.
        assertFalse(a.findViewById(R.id.btn_logout).isShown());
        assertFalse(a.findViewById(R.id.ll_close_account).isShown());
    }

    /** The textbook switches write the preferences the reader pages read. */
    @Test
    public void textbookSettings() {
        SettingTextbookActivity a = Robolectric.buildActivity(SettingTextbookActivity.class).setup().get();
        SwitchButton translation = a.findViewById(R.id.switch_translation);
        assertTrue(translation.isChecked());
        translation.performClick();
        // The default of true matters here: if the click wrote nothing, the read returns true and
        // the assertion fails.
        assertFalse(SPUtils.getPreference(AppConstants.TRANSLATION_PREF_KEY, true));
    }

    /** The SMS-confirmed close removes the account on the server and logs out. */
    @Test
    public void closeAccount() {
        String phone = TestAccounts.newPhone();
        Store.User user = TestAccounts.newUser(phone, "abc123");
        TestAccounts.logIn(user);
        CloseAccountActivity a = Robolectric.buildActivity(CloseAccountActivity.class).setup().get();
        a.findViewById(R.id.btn_close_account).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The code is asked for from inside the confirm dialog, so the same dialog then receives
        // the code and the confirmation.
        dialog.findViewById(R.id.tv_SMSCode).performClick();
        assertTrue(waitFor(() -> TestAccounts.smsCode(phone) != null));
        ((EditText) dialog.findViewById(R.id.et_SMSCode)).setText(TestAccounts.smsCode(phone));
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNull(server.store().users.get(user.userId));
        assertFalse(UserManager.getInstance().hasUser());
    }

    /** A wrong code keeps the account. */
    @Test
    public void closeAccountNeedsTheRightCode() {
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
        CloseAccountActivity a = Robolectric.buildActivity(CloseAccountActivity.class).setup().get();
        a.findViewById(R.id.btn_close_account).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_SMSCode)).setText("1234");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Any toast is accepted; its text is not checked.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertNotNull(server.store().users.get(user.userId));
        assertTrue(UserManager.getInstance().hasUser());
        assertFalse(a.isFinishing());
    }

    /** The permission page lists the app's permissions and opens the system settings. */
    @Test
    public void permissionOverview() {
        PermissionManageActivity a = Robolectric.buildActivity(PermissionManageActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = a.findViewById(R.id.rv_permission);
        assertTrue(list.getAdapter().getItemCount() > 0);
        a.findViewById(R.id.tv_system_setting).performClick();
        // The settings screen is started for a result, so it is read with
        // getNextStartedActivityForResult, not getNextStartedActivity.
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
    }
}
