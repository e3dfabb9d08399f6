package com.calneria.nordarix;

import java.lang.reflect.Field;

import stubs.server.StubServer;

/** Starts the backend replacement once per JVM on 127.0.0.1 and points the app's URL setting at it. */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer start() {
        try {
            if (server == null) server = StubServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        point(server.baseUrl());
        set("com.tencent.cloud.soe.task.net.WebsocketParamUtils", "serverUrl", server.soeUrl());
        return server;
    }

    /**
     * The one setting is UrlConstants.apiHost; MyApplication.initSdks() carries it into the other hosts after
     * consent. Tests that skip the splash set the copies too, and drop clients built for an earlier host.
     */
    static void point(String baseUrl) {
        set("com.calneria.nordarix.net.UrlConstants", "apiHost", baseUrl);
        set("com.calneria.nordarix.net.UrlConstants", "apiUrl", baseUrl);
        set("com.alvimex.book.utils.TextbookSdk", "appHost", baseUrl);
        set("com.calneria.nordarix.net.HttpManager", "instance", null);
        set("network.BookApiClient", "instance", null);
        try {
            Class<?> c = Class.forName("network.RetrofitClient");
            c.getMethod("reset").invoke(c.getMethod("getInstance").invoke(null));
        } catch (ReflectiveOperationException ignored) {
            // not in the build yet
        }
    }

    private static void set(String cls, String field, Object value) {
        try {
            Field f = Class.forName(cls).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException ignored) {
            // class not in the build yet
        }
    }
}
