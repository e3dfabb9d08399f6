package com.calneria.nordarix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvimex.book.utils.EncryptUtil;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.util.UserManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;
import stubs.server.Store;

/** Accounts on the stub server for the account, Me and pay tests, and waiting on its answers. */
public final class TestAccounts {

    private static int next = 0;

    private TestAccounts() {
    }

    /**
     * Each test starts logged out on a fresh app: the server is up and the app's singletons that
     * hold the previous test's database are dropped.
     */
    public static StubServer freshApp() {
        StubServer server = TestServer.start();
        try {
            java.lang.reflect.Field f = Class.forName("com.calneria.nordarix.data.database.TextbookDao").getDeclaredField("INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        UserManager.getInstance().clearUser();
        return server;
    }

    /** A phone number no other test uses. */
    public static synchronized String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + next++) % 100000000L);
    }

    /** A server account with this phone and password, stored the way the app sends passwords. */
    public static Store.User newUser(String phone, String password) {
        Store store = TestServer.start().store();
        Store.User u = new Store.User();
        u.userId = "7" + Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000000L);
        u.phoneNumber = phone;
        u.password = password == null ? null : EncryptUtil.getPassword(password);
        u.userName = "测试用户";
        u.createAt = "2024-01-01 00:00:00";
        synchronized (store) {
            store.users.put(u.userId, u);
        }
        return u;
    }

    /** Logs the app in as this server user: a server token and the stored UserBean. */
    public static UserBean logIn(Store.User u) {
        StubServer server = TestServer.start();
        String token = "t" + UUID.randomUUID().toString().replace("-", "");
        synchronized (server.store()) {
            server.store().tokens.put(token, u.userId);
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("token", token);
        o.addProperty("userName", u.userName);
        o.addProperty("phoneNumber", u.phoneNumber);
        o.addProperty("showPhone", u.phoneNumber);
        o.addProperty("point", u.point);
        o.addProperty("curDate", "2024-06-01 00:00:00");
        UserBean bean = new Gson().fromJson(o, UserBean.class);
        UserManager.getInstance().saveUser(bean);
        return bean;
    }

    /** Runs the main looper until the condition holds (answers arrive from the io threads). */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The text of the latest toast, plain or the app's own toast layout (ToastHelper). */
    public static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String plain = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (plain != null) {
            return plain;
        }
        android.view.View view = toast.getView();
        android.widget.TextView tv = view == null ? null : view.findViewById(com.calneria.nordarix.R.id.tv_toast);
        return tv == null ? null : tv.getText().toString();
    }

    /** The last code the server texted to this phone. */
    public static String smsCode(String phone) {
        return StubServer.lastSmsCode(phone);
    }
}
