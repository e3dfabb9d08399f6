package com.calneria.nordarix;

import com.alvimex.book.utils.TextbookSdk;
import com.calneria.nordarix.net.HttpManager;
import com.calneria.nordarix.net.UrlConstants;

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
        return server;
    }

    /** The one setting: UrlConstants.apiHost; the app's start-up copies it into the other hosts. */
    static void point(String baseUrl) {
        UrlConstants.apiHost = baseUrl;
        UrlConstants.apiUrl = baseUrl;
        TextbookSdk.appHost = baseUrl;
        HttpManager.instance = null;
    }
}
