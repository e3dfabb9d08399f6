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
public final class z_2 implements b_2 {

    /**
     * Returns the proxy's address, or resolves the url's host when there is no proxy or a
     * direct one.
     */
    private InetAddress b(Proxy proxy, x_2 url) throws IOException {
        // With no proxy or a direct one, the URL host is resolved by name, which can throw
        // UnknownHostException, an IOException.
        if (proxy == null || proxy.type() == Proxy.Type.DIRECT) {
            return InetAddress.getByName(url.F());
        } else {
            return ((InetSocketAddress) proxy.address()).getAddress();
        }
    }

    @Override
    public i0_2 a(l0_2 route, Response response) throws IOException {
        List<h_2> challenges = response.w();
        i0_2 request = response.q0();
        x_2 url = request.q();
        // Status 407 means the proxy is asking for credentials; any other status is answered as a
        // server challenge.
        boolean proxyAuthorization = response.D() == 407;
        Proxy proxy = route.e();
        for (h_2 challenge : challenges) {
            // Only Basic challenges are answered; all other schemes are skipped.
            if (!"Basic".equalsIgnoreCase(challenge.h())) continue;
            PasswordAuthentication auth;
            if (proxyAuthorization) {
                // For a proxy challenge the prompt names the proxy's host and port, not the URL's.
                InetSocketAddress socketAddress = (InetSocketAddress) proxy.address();
                auth = Authenticator.requestPasswordAuthentication(
                    socketAddress.getHostName(), b(proxy, url),
                    socketAddress.getPort(), url.X(), challenge.g(), challenge.h(),
                    url.a0(), Authenticator.RequestorType.PROXY
                );
            } else {
                auth = Authenticator.requestPasswordAuthentication(
                    url.F(), b(proxy, url), url.N(), url.X(),
                    challenge.g(), challenge.h(), url.a0(), Authenticator.RequestorType.SERVER
                );
            }
            // The first Basic challenge that gets credentials wins; later challenges are not
            // tried.
            if (auth != null) {
                String credential = o_2.b(
                    auth.getUserName(), new String(auth.getPassword()),
                    challenge.f()
                );
                return request.n()
                    .n(proxyAuthorization ? "Proxy-Authorization" : "Authorization", credential).b();
            }
        }
        // Null when there are no Basic challenges or the Authenticator supplied nothing for any of
        // them.
        return null;
    }
}
