/*
 * Walks the response's challenges in order, asks java.net.Authenticator for a
 * PasswordAuthentication as a proxy or a server requestor, and returns the request rebuilt with
 * the encoded credential from the first challenge answered. A 407 status selects the proxy host
 * and port and the Proxy-Authorization header; any other code uses the URL's host and port and
 * Authorization.
 */
package okhttp3;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.List;

/**
 * Answers Basic challenges with credentials obtained from {@link java.net.Authenticator}.
 */
public final class z_2 implements okhttp3.Authenticator {

    /**
     * Returns the proxy's address, or resolves the url's host when there is no proxy or a
     * direct one.
     */
    private InetAddress b(Proxy proxy, HttpUrl url) throws IOException {
        if (proxy == null || proxy.type() == Proxy.Type.DIRECT) {
            // getByName may throw UnknownHostException, which propagates out of authenticate as an
            // IOException.
            return InetAddress.getByName(url.host());
        } else {
            return ((InetSocketAddress) proxy.address()).getAddress();
        }
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        List<Challenge> challenges = response.challenges();
        Request request = response.request();
        HttpUrl url = request.url();
        // For example, a 401 reply leaves this false, so the server branch runs and the header is
        // Authorization.
        boolean proxyAuthorization = response.code() == 407;
        Proxy proxy = route.proxy();
        for (Challenge challenge : challenges) {
            // The match ignores case, so a scheme of basic also passes.
            if (!"Basic".equalsIgnoreCase(challenge.scheme())) continue;
            PasswordAuthentication auth;
            if (proxyAuthorization) {
                InetSocketAddress socketAddress = (InetSocketAddress) proxy.address();
                auth = Authenticator.requestPasswordAuthentication(
                    socketAddress.getHostName(), b(proxy, url),
                    socketAddress.getPort(), url.scheme(), challenge.realm(), challenge.scheme(),
                    url.url(), Authenticator.RequestorType.PROXY
                );
            } else {
                auth = Authenticator.requestPasswordAuthentication(
                    url.host(), b(proxy, url), url.port(), url.scheme(),
                    challenge.realm(), challenge.scheme(), url.url(), Authenticator.RequestorType.SERVER
                );
            }
            // A null answer means no credentials for this challenge, so the loop moves to the next
            // one.
            if (auth != null) {
                String credential = Credentials.basic(
                    auth.getUserName(), new String(auth.getPassword()),
                    challenge.charset()
                );
                return request.newBuilder()
                    .header(proxyAuthorization ? "Proxy-Authorization" : "Authorization", credential).build();
            }
        }
        // A null result tells OkHttp not to retry, leaving the challenged response as the outcome.
        return null;
    }
}
