package com.calneria.nordarix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvimex.book.ui.presenter.BookDetailPresenter;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.model.NewVersionModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.ui.contract.LoginContract;
import com.calneria.nordarix.ui.presenter.LoginPresenter;
import com.calneria.nordarix.util.UserManager;
import com.google.gson.JsonObject;
import com.nordarix.ui.presenter.HotWordPresenter;
import com.nordarix.ui.presenter.UserCenterPresenter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import book.contract.BookDetailContract;
import contract.HotWordContract;
import contract.UserCenterContract;
import stubs.server.StubServer;

/**
 * The envelope rules the data layer rests on, through the real converter (MyGsonResponseBodyConverter)
 * and unwrappers (ResultFunction, RxSwaFuction, ResultMapper): 200 without data is an error, 100 is
 * "no data", 400/500 log the user out. Answers come from the stub server, or from a tiny local server
 * that answers every request with one envelope.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeRulesTest {

    private StubServer server;
    private HttpServer local;
    private volatile String answer;

    @Before
    public void setUp() {
        server = TestAccounts.freshApp();
    }

    @After
    public void tearDown() {
        if (local != null) local.stop(0);
        TestServer.start(); // the app back on the stub server
    }

    /** From now on every request of the app gets this envelope. */
    private void answerAll(String envelope) throws Exception {
        answer = envelope;
        if (local == null) {
            local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            local.createContext("/", ex -> {
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            });
            local.start();
        }
        FakeView.pointAppAt("http://127.0.0.1:" + local.getAddress().getPort() + "/");
    }

    /** MeFragment's version check: up to date is code 100 (no dialog); a newer version carries a package the server serves. */
    @Test
    public void upToDateIsNoDataAndANewerVersionPointsAtAServedPackage() throws Exception {
        FakeView me = new FakeView();
        UserCenterPresenter center = new UserCenterPresenter(FakeView.of(UserCenterContract.Presenter.class, me));
        center.requestNewVersion(true);
        assertNull(me.first("showVersionDialog"));

        JsonObject version = server.store().seed.getAsJsonObject("newVersion");
        String name = version.get("versionName").getAsString();
        version.addProperty("versionName", "5.3.0");
        try {
            center.requestNewVersion(true);
            NewVersionModel newer = (NewVersionModel) me.await("showVersionDialog", 2)[0];
            assertEquals("5.3.0", newer.getVersionName());
            HttpURLConnection c = (HttpURLConnection) new URL(newer.getDownloadUrl()).openConnection();
            assertEquals(200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                assertEquals("PK", new String(in.readNBytes(2), StandardCharsets.ISO_8859_1));
            }
        } finally {
            version.addProperty("versionName", name);
        }
    }

    /** A token the server no longer knows answers 400: the converter signs the user out. */
    @Test
    public void code400SignsTheUserOut() {
        UserBean bean = TestAccounts.logIn(TestAccounts.newUser(TestAccounts.newPhone(), "123456"));
        synchronized (server.store()) {
            server.store().tokens.remove(bean.getToken());
        }
        FakeView me = new FakeView();
        new UserCenterPresenter(FakeView.of(UserCenterContract.Presenter.class, me)).syncUserInfo();
        me.await("showError", 1);
        assertFalse(UserManager.getInstance().hasUser());
    }

    /** 500 signs out too and reaches MeFragment as the "user" error; 200 without data fails on all three unwrappers. */
    @Test
    public void code500SignsOutAnd200WithoutDataIsAnError() throws Exception {
        TestAccounts.logIn(TestAccounts.newUser(TestAccounts.newPhone(), "123456"));
        answerAll("{\"code\":500,\"message\":\"用户不存在\",\"data\":{\"userId\":\"1\"}}");
        FakeView me = new FakeView();
        new UserCenterPresenter(FakeView.of(UserCenterContract.Presenter.class, me)).syncUserInfo();
        me.await("showUserSyncError", 1); // ServerException2 through ResultFunction
        assertFalse(UserManager.getInstance().hasUser());

        answerAll("{\"code\":200,\"message\":\"成功\"}");
        FakeView login = new FakeView(); // RxSwaFuction
        new LoginPresenter(FakeView.of(LoginContract.View.class, login)).login("13800000001", "x");
        login.await("showErrorMsg", 1);
        assertTrue(login.all("loginSuccess").isEmpty());
        FakeView search = new FakeView(); // ResultFunction
        new HotWordPresenter(FakeView.of(HotWordContract.View2.class, search)).requestHotWords();
        assertNull(search.first("showHotWords"));
        FakeView reader = new FakeView(); // ResultMapper, client B
        new BookDetailPresenter(FakeView.of(BookDetailContract.View2.class, reader)).loadBookParam("E3A", "{}");
        assertEquals("成功", reader.first("showMessage"));
        assertTrue(reader.all("showBookParam").isEmpty());
    }
}
