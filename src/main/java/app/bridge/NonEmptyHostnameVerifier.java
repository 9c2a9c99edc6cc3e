package app.bridge;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/** Accepts any non-empty host name. */
public class NonEmptyHostnameVerifier implements HostnameVerifier {
    public NonEmptyHostnameVerifier(HttpRequestTask httpRequestTask) {
    }

    @Override
    public boolean verify(String str, SSLSession sSLSession) {
        return !str.isEmpty();
    }
}
