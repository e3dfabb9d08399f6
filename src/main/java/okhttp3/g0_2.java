/*
 * Gives java.net.URL handlers for http and https whose connections come from the held client a.
 * Both openConnection forms lead to d, with c passing a.h0() as the proxy. d derives a client
 * through e0(), g0(proxy) and f(), then wraps it with the internals b in a connection class picked
 * by the URL's protocol.
 */
package okhttp3;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * A URL stream handler factory that opens http and https connections through the held client.
 */
public final class g0_2 implements URLStreamHandlerFactory, Cloneable {

    private f0_2 a;
    /**
     * Stays null until f is called; each connection made afterwards receives its current value.
     */
    private okhttp3.internal.e_2 b;

    public g0_2(f0_2 client) {
        this.a = client;
    }

    /**
     * Swaps the client in place and returns this, so later connections use the new one.
     */
    public g0_2 e(f0_2 client) {
        this.a = client;
        return this;
    }

    public f0_2 a() {
        return a;
    }

    void f(okhttp3.internal.e_2 internals) {
        this.b = internals;
    }

    /**
     * Returns a new factory for the same client; the internals are not carried over.
     */
    @Override
    public g0_2 clone() {
        return new g0_2(a);
    }

    public HttpURLConnection c(URL url) {
        return d(url, a.h0());
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        // A null result lets java.net.URL use its own handler for the protocol.
        if (!protocol.equals("http") && !protocol.equals("https")) {
            return null; // This factory only sets handlers for 'http(s)'.
        }

        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return g0_2.this.c(url);
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) {
                return g0_2.this.d(url, proxy);
            }

            @Override
            protected int getDefaultPort() {
                // The earlier protocol check admits only http and https, so the assertion branch
                // is not reached.
                if (protocol.equals("http")) {
                    return 80;
                } else if (protocol.equals("https")) {
                    return 443;
                } else {
                    throw new AssertionError();
                }
            }
        };
    }

    HttpURLConnection d(URL url, Proxy proxy) {
        String protocol = url.getProtocol();
        f0_2 copy = a.e0().g0(proxy).f();

        if (protocol.equals("http")) {
            return new okhttp3.internal.huc.e_2(url, copy, b);
        } else if (protocol.equals("https")) {
            return new okhttp3.internal.huc.f_2(url, copy, b);
        } else {
            // Reached, for example, when c is given an ftp URL directly, since c bypasses the
            // handler's protocol check.
            throw new IllegalArgumentException("Unexpected protocol: " + protocol);
        }
    }
}
