package com.calneria.nordarix;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.UnaryOperator;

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

    /** Runs {@code before} ahead of every answer of one endpoint; an exception it throws fails that request. */
    public static void beforeEachRequest(StubServer server, String path, Runnable before) throws Exception {
        wrapRoute(server, path, before, UnaryOperator.identity());
    }

    /** Passes every answer of one endpoint through {@code change}; the returned Runnable puts the real one back. */
    public static Runnable changeEachAnswer(StubServer server, String path, UnaryOperator<Object> change) throws Exception {
        return wrapRoute(server, path, () -> { }, change);
    }

    @SuppressWarnings("unchecked")
    private static Runnable wrapRoute(StubServer server, String path, Runnable before, UnaryOperator<Object> change)
            throws Exception {
        Field f = StubServer.class.getDeclaredField("routes");
        f.setAccessible(true);
        Map<String, Object> routes = (Map<String, Object>) f.get(server);
        Object handler = routes.get(path);
        Class<?> type = Class.forName("stubs.server.StubServer$Handler");
        routes.put(path, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            before.run();
            Method real = type.getDeclaredMethod(m.getName(), m.getParameterTypes());
            real.setAccessible(true);
            try {
                return change.apply(real.invoke(handler, args));
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
        return () -> routes.put(path, handler);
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
