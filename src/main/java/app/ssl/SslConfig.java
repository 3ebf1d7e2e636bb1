/*
 * Supplies the TLS settings an HTTP client needs: an on/off switch, a trust-all switch, a hostname
 * verifier, a trust manager, an OkHttp certificate pinner and a socket factory.
 */
package app.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;

public interface SslConfig {
    boolean isTrustAll();

    boolean isSslEnabled();

    HostnameVerifier getHostnameVerifier();

    X509TrustManager getTrustManager();

    CertificatePinner getPinner();

    SSLSocketFactory getSocketFactory();
}
