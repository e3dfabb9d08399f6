/*
 * Robolectric tests of password login, a wrong password, forgotten and changed passwords against
 * the test server. Each test starts with TestAccounts.freshApp, creates a user with
 * TestAccounts.newUser and keeps the returned Store.User, whose fields change when the server
 * changes the account, so the new password can be checked on it. Started-for-result pages are
 * caught with nextForResult and then built by hand from the captured intent or a matching
 * newIntent.
 */
package com.calneria.nordarix.ui.activity.login;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alvimex.book.utils.EncryptUtil;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivitiesTest {

    @Before
    public void setUp() {
        TestAccounts.freshApp();
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Waits for the page to start another for result and consumes that intent, so a second call
     * waits for the next one.
     */
    private static Intent nextForResult(Activity a) {
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null));
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** Phone and password log in. */
    @Test
    public void passwordLogin() {
        String phone = TestAccounts.newPhone();
        Store.User user = TestAccounts.newUser(phone, "abc123");
        LoginPasswordActivity a = Robolectric.buildActivity(LoginPasswordActivity.class,
                LoginPasswordActivity.newIntent(RuntimeEnvironment.getApplication(), phone)).setup().get();
        set(a, R.id.et_password, "abc123");
        a.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The current user's id must be the one created on the server.
        assertEquals(user.userId, UserManager.getInstance().getCurrentUser().getUserId());
    }

    /** A wrong password shows the server's refusal, logs nobody in and lets the user retry. */
    @Test
    public void wrongPasswordIsRefused() {
        String phone = TestAccounts.newPhone();
        TestAccounts.newUser(phone, "abc123");
        LoginPasswordActivity a = Robolectric.buildActivity(LoginPasswordActivity.class,
                LoginPasswordActivity.newIntent(RuntimeEnvironment.getApplication(), phone)).setup().get();
        set(a, R.id.et_password, "abc124");
        a.findViewById(R.id.btn_login).performClick();
        // The re-enabled login button is the sign that the request has come back.
        assertTrue(waitFor(() -> a.findViewById(R.id.btn_login).isEnabled()));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(UserManager.getInstance().hasUser());
    }

    /** After the SMS step the new password replaces the old one on the server. */
    @Test
    public void forgotPasswordSetsNewPassword() {
        String phone = TestAccounts.newPhone();
        Store.User user = TestAccounts.newUser(phone, "abc123");
        LoginPasswordActivity login = Robolectric.buildActivity(LoginPasswordActivity.class,
                LoginPasswordActivity.newIntent(RuntimeEnvironment.getApplication(), phone)).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        // Forgotten password goes through the SMS code page, and the server stores a code for the
        // phone.
        Intent smsPage = nextForResult(login);
        assertEquals(InputSmsCodeActivity.class.getName(), smsPage.getComponent().getClassName());
        String code = TestAccounts.smsCode(phone);

        // The code page hands phone and code on; the new-password page sends them.
        InputNewPasswordActivity a = Robolectric.buildActivity(InputNewPasswordActivity.class,
                InputNewPasswordActivity.newIntent(RuntimeEnvironment.getApplication(), phone, code)).setup().get();
        set(a, R.id.et_new_password, "newpw88");
        set(a, R.id.et_confirm_password, "newpw88");
        a.findViewById(R.id.btn_confirm).performClick();
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The server keeps the password in the form EncryptUtil.getPassword gives, and the same
        // Store.User object shows the change.
        assertEquals(EncryptUtil.getPassword("newpw88"), user.password);
    }

    /** Two different entries are refused before anything is sent. */
    @Test
    public void newPasswordMustBeTypedTwiceTheSame() {
        String phone = TestAccounts.newPhone();
        Store.User user = TestAccounts.newUser(phone, "abc123");
        InputNewPasswordActivity a = Robolectric.buildActivity(InputNewPasswordActivity.class,
                InputNewPasswordActivity.newIntent(RuntimeEnvironment.getApplication(), phone, "1234")).setup().get();
        set(a, R.id.et_new_password, "newpw88");
        set(a, R.id.et_confirm_password, "newpw89");
        a.findViewById(R.id.btn_confirm).performClick();
        // Checked with no wait: the mismatch is refused within the click, before any request.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // The stored password is still the old one.
        assertEquals(EncryptUtil.getPassword("abc123"), user.password);
    }

    /** Change password sends a code to the phone; only the right code leads to the new-password page. */
    @Test
    public void changePasswordGoesThroughSmsCode() {
        String phone = TestAccounts.newPhone();
        TestAccounts.logIn(TestAccounts.newUser(phone, "abc123"));
        ModifyPasswordActivity a = Robolectric.buildActivity(ModifyPasswordActivity.class,
                ModifyPasswordActivity.newIntent(RuntimeEnvironment.getApplication(), phone)).setup().get();
        a.findViewById(R.id.btn_send_sms).performClick();
        Intent smsPage = nextForResult(a);
        // The code page is told, through its extra, that this is the modifyPassword case.
        assertEquals("modifyPassword", smsPage.getStringExtra("intent_extra_param_sms_type"));

        InputSmsCodeActivity input = Robolectric.buildActivity(InputSmsCodeActivity.class, smsPage).setup().get();
        EditText code = input.findViewById(R.id.et_code);
        // a wrong code is refused and stays on this page; the user deletes it and types the right one
        String right = TestAccounts.smsCode(phone);
        // A wrong code one above the right one, kept to four digits: "0427" gives "0428", "9999"
        // gives "0000", so it always differs from the right code.
        for (char c : String.format("%04d", (Integer.parseInt(right) + 1) % 10000).toCharArray()) {
            code.setText(String.valueOf(c));
        }
        assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A refused code starts no page.
        assertTrue(shadowOf(input).peekNextStartedActivityForResult() == null);
        // Four delete keys clear the four typed digits before the right code is entered.
        for (int i = 0; i < 4; i++) {
            code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
        for (char c : right.toCharArray()) {
            code.setText(String.valueOf(c));
        }
        Intent newPasswordPage = nextForResult(input);
        assertEquals(InputNewPasswordActivity.class.getName(), newPasswordPage.getComponent().getClassName());
        // The new-password page receives the same code the server sent.
        assertEquals(TestAccounts.smsCode(phone), newPasswordPage.getStringExtra("intent_extra_param_sms_code"));
    }
}
