package app.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.f_2;

/**
 * Gives the network layer its TLS settings: trust policy, hostname check, pinning and socket
 * factory.
 */
public interface SslConfig {
    boolean isTrustAll();

    boolean isSslEnabled();

    HostnameVerifier getHostnameVerifier();

    X509TrustManager getTrustManager();

    f_2.a_2 getPinner();

    SSLSocketFactory getSocketFactory();
}
