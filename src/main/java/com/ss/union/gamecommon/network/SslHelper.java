/*
 * Builds a TLS socket factory and its matching X509 trust manager, returned together as an
 * SslConfig. createDefaultConfig is the only non-private entry point. It passes no key store,
 * trust manager or certificates, so both come from the platform defaults. The hostnameVerifier
 * field passes every check to the default HttpsURLConnection verifier.
 */
package com.ss.union.gamecommon.network;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslHelper {
    static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Looks up the default verifier on each call instead of caching it.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Create default sslConfig:  trustManager and socketFactory
     *
     * @return SSL Config
     */
    static SslConfig createDefaultConfig() {
        // Passing no certificates gives an empty array, not null. loadTrustManagers treats an
        // empty array as absent and returns null, so the platform trust store is used.
        return createSslConfig(null, null, null);
    }

    /**
     * Create sslConfig:  trustManager and socketFactory
     *
     * @param trustManager  Custom defined TrustManager
     * @param bksFile       BKS file input stream
     * @param password      password of bks file
     * @param certificates  - the inputstream array of cert file(X.509), closed after use.
     *                      If trustManager is non-null, the trustManager has the highest priority.
     *                      If all certificates and trustManager are null, the platform default trustManager is used
     * @return SSL Config
     */
    private static SslConfig createSslConfig(X509TrustManager trustManager, InputStream bksFile, String password, InputStream... certificates) {
        SslConfig config = new SslConfig();

        try {
            // Key managers stay null unless both a BKS stream and a password are given.
            // SSLContext.init then sets up no client certificate.
            KeyManager[] keyManagers = loadKeyManagers(bksFile, password);
            TrustManager[] trustManagers = loadTrustManagers(certificates);

            if (trustManager == null) {
                // Priority: an explicit trust manager first, then the first X509 manager built
                // from the supplied certificates, and finally the platform default. Custom
                // certificates that fail to load return null here and fall back to the default.
                trustManager = trustManagers != null ? findX509TrustManager(trustManagers) : findX509TrustManager(loadDefaultTrustManagers());
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom lets SSLContext pick its default source. Both the factory and
            // config.trustManager come from this one trust manager, so they stay consistent.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);

            config.socketFactory = sslContext.getSocketFactory();
            config.trustManager = trustManager;

            return config;
        } catch (NoSuchAlgorithmException e) {
            // These checked exceptions are rethrown as unchecked AssertionErrors, so callers do
            // not declare them.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }
    }

    // Trust managers backed by the platform's trusted CA certificates
    private static TrustManager[] loadDefaultTrustManagers() throws NoSuchAlgorithmException {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            return trustManagerFactory.getTrustManagers();
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    private static KeyManager[] loadKeyManagers(InputStream bksFile, String password) {
        KeyManager[] keyManagers = null;
        if (bksFile != null && password != null) {
            try {
                // Any failure while loading the store or initialising the factory is printed and
                // null is returned. The connection then proceeds without client keys.
                KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                clientKeyStore.load(bksFile, password.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(clientKeyStore, password.toCharArray());
                keyManagers = kmf.getKeyManagers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return keyManagers;
    }

    private static TrustManager[] loadTrustManagers(InputStream... certificates) {
        TrustManager[] trustManagers = null;
        if (certificates != null && certificates.length > 0) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with a null stream creates an empty key store, which must happen before
                // entries can be added.
                keyStore.load(null);
                int index = 0;
                for (InputStream certificate : certificates) {
                    // Certificates are stored under the aliases "0", "1" and so on in argument
                    // order. Each stream is closed right after it is read.
                    keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(certificate));

                    if (certificate != null) {
                        try {
                            certificate.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                trustManagers = trustManagerFactory.getTrustManagers();
            } catch (Exception e) {
                // Any failure here, for example an unparsable certificate, leaves trustManagers
                // null, and createSslConfig then uses the platform defaults.
                e.printStackTrace();
            }
        }
        return trustManagers;
    }

    /**
     * Returns the first X509TrustManager in array order, or null if there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        X509TrustManager x509TrustManager = null;
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                x509TrustManager = (X509TrustManager) trustManager;
                break;
            }
        }
        return x509TrustManager;
    }

    /**
     * Plain holder for the two results of createSslConfig, filled in together.
     */
    static class SslConfig {
        SSLSocketFactory socketFactory;
        X509TrustManager trustManager;
    }
}
