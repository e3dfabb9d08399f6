/*
 * Robolectric tests of the login flows: SMS code login, the agreement check, a wrong code, WeChat
 * login through WXEntryActivity, the one-click fallback and an unreachable server. Each test
 * starts from TestAccounts.freshApp, and server-side facts such as sent codes and tokens are read
 * back through TestAccounts and TestServer's store. Robolectric does not launch activities started
 * for result, so a test catches the intent through the shadow and builds the next page from it by
 * hand. Tests that build LoginActivity through a controller tear it down through pause, stop and
 * destroy at the end.
 */
package com.calneria.nordarix.ui.activity.login;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.ui.activity.BindPhoneActivity;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestAccounts.freshApp();
    }

    /**
     * Feeds the code one character per setText, each replacing the field's text, so the page
     * receives it digit by digit as a user types.
     */
    private static void typeCode(InputSmsCodeActivity activity, String code) {
        EditText input = activity.findViewById(R.id.et_code);
        for (char c : code.toCharArray()) {
            input.setText(String.valueOf(c));
        }
    }

    /** Phone, agreement, SMS code sent by the server, code typed on the next page, logged in. */
    @Test
    public void smsCodeLogin() {
        String phone = TestAccounts.newPhone();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.iv_agree).performClick();
        login.findViewById(R.id.btn_send_sms).performClick();

        // Sending the code is a server request, so the next page is awaited; peek leaves the
        // intent in place and the get below consumes it.
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null));
        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(InputSmsCodeActivity.class.getName(), next.getComponent().getClassName());
        // The code the server stored for this phone; a non-null value proves a code was actually
        // sent.
        String code = TestAccounts.smsCode(phone);
        assertNotNull(code);

        InputSmsCodeActivity input = Robolectric.buildActivity(InputSmsCodeActivity.class, next).setup().get();
        typeCode(input, code);
        // Finishing with RESULT_OK and a current user with this phone is the sign of a completed
        // login.
        assertTrue(waitFor(input::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals(phone, UserManager.getInstance().getCurrentUser().getPhoneNumber());
        controller.pause().stop().destroy();
    }

    /** Without the agreement ticked, sending the code first asks to agree and sends nothing. */
    @Test
    public void smsLoginAsksForAgreementFirst() {
        String phone = TestAccounts.newPhone();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        // The agreement is not ticked before sending.
        login.findViewById(R.id.btn_send_sms).performClick();
        // Runs the posted work so that the agreement dialog is shown.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // No code stored and no page started: nothing was sent.
        assertNull(TestAccounts.smsCode(phone));
        assertNull(shadowOf(login).peekNextStartedActivityForResult());
        controller.pause().stop().destroy();
    }

    /** A wrong code is refused by the server and nobody is logged in. */
    @Test
    public void wrongSmsCodeDoesNotLogIn() {
        String phone = TestAccounts.newPhone();
        TestAccounts.newUser(phone, null);
        // Opens the code page directly for a phone that already has an account, with the
        // quickLogin type.
        Intent intent = InputSmsCodeActivity.newIntent(RuntimeEnvironment.getApplication(), phone, "quickLogin");
        InputSmsCodeActivity input = Robolectric.buildActivity(InputSmsCodeActivity.class, intent).setup().get();
        typeCode(input, "1234");
        // A toast is the sign that the server's answer arrived.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertFalse(input.isFinishing());
        assertFalse(UserManager.getInstance().hasUser());
    }

    /** WeChat's answer at WXEntryActivity reaches thirdLogin; an unbound account goes to bind a phone. */
    @Test
    public void wechatLoginReachesThirdLogin() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        // A new phone number makes the WeChat code unique, so each run is a new, unbound account.
        resp.code = "wxcode" + TestAccounts.newPhone();
        // errCode 0 is success, and the entry activity must finish after passing the answer on.
        entry.onResp(resp);
        assertTrue(entry.isFinishing());

        // The answer reaches the still open login page, which starts the phone binding page.
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null));
        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        String token = next.getStringExtra("intent_extra_param_token");
        // The token handed to the binding page must map in the server's store to the WeChat
        // account built from the code.
        assertEquals("wx:wx_" + resp.code, TestServer.start().store().tokens.get(token));
        controller.pause().stop().destroy();
    }

    /** One-click login is not available here, so the SMS login page answers for it. */
    @Test
    public void oauthLoginFallsBackToSmsLogin() {
        OauthLoginActivity oauth = Robolectric.buildActivity(OauthLoginActivity.class).setup().get();
        // At setup the one-click page at once starts the SMS login page for result.
        Intent started = shadowOf(oauth).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Handing back RESULT_OK must finish the one-click page with the same result.
        shadowOf(oauth).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(oauth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
    }

    /** With the server out of reach, the WeChat login's loading goes away and the failure is told. */
    @Test
    public void wechatLoginWithoutServerHidesLoading() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // Binding and closing a socket yields a local port with no listener.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        java.lang.reflect.Method point = TestServer.class.getDeclaredMethod("point", String.class);
        point.setAccessible(true);
        // The private TestServer.point is given that address, so the login request fails to
        // connect.
        point.invoke(null, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        try {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = 0;
            resp.code = "wxcode" + TestAccounts.newPhone();
            Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);

            assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals("呀，服务器开小差了", ShadowToast.getTextOfLatestToast());
            // The loading dialog is the latest dialog and must be hidden after the failure.
            assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            assertFalse(UserManager.getInstance().hasUser());
        } finally {
            // Runs in finally so later tests get the test server back even when an assertion here
            // fails.
            TestServer.start();
            controller.pause().stop().destroy();
        }
    }
}
