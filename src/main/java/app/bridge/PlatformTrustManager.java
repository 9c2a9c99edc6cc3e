/*
 * Wraps the first trust manager from the platform's default TrustManagerFactory and forwards
 * client checks, server checks and accepted issuers to it. HttpRequestTask uses it for selfSigned
 * requests that have no pinned certificate.
 */
package app.bridge;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Checks every certificate chain against the platform's trusted certificates. */
public class PlatformTrustManager implements X509TrustManager {
    public X509TrustManager platform = null;

    public PlatformTrustManager(HttpRequestTask httpRequestTask) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the platform's installed trusted
            // certificates.
            factory.init((KeyStore) null);
            platform = (X509TrustManager) factory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
