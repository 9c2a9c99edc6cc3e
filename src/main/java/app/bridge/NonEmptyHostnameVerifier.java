package app.bridge;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/** Accepts a non-empty host name that the platform's verifier accepts for the session. */
public class NonEmptyHostnameVerifier implements HostnameVerifier {
    public NonEmptyHostnameVerifier(HttpRequestTask httpRequestTask) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // An empty host name is rejected before the platform verifier is asked; a null one throws.
        return !hostname.isEmpty() && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
