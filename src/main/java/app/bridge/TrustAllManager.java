package app.bridge;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/** Accepts every certificate chain without checking it. */
public class TrustAllManager implements X509TrustManager {
    public TrustAllManager(HttpRequestTask httpRequestTask) {
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509CertificateArr, String str) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509CertificateArr, String str) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
