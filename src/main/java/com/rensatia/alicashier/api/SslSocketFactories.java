/*
 * Builds TLS pieces that trust only the X.509 certificates stored as raw resources.
 * createTrustManager loads them into an in-memory KeyStore and wraps it in a trust manager, and
 * createSslSocketFactory initialises a TLS context with that trust manager. The socket-factory
 * path catches its failures and returns null, while the trust-manager path throws them to its
 * caller.
 */
package com.rensatia.alicashier.api;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslSocketFactories {

    /**
     * @param certRawResIds 证书文件资源ID列表 如R.raw.cert
     */
    public static SSLSocketFactory createSslSocketFactory(Context context, int[] certRawResIds) {
        // Without a Context there are no resources to read, so callers get null and must handle
        // it.
        if (context == null) {
            return null;
        }
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");

            // The null key-manager argument means no client certificate is presented; only
            // verification of the server's certificate changes.
            sslContext.init(null, new TrustManager[]{createTrustManager(context, certRawResIds)}, new SecureRandom());

            sslSocketFactory = sslContext.getSocketFactory();
        } catch (CertificateException | KeyStoreException | IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sslSocketFactory;
    }

    /**
     * The trust manager that trusts only the bundled certificates, which OkHttp needs beside the
     * socket factory.
     */
    public static X509TrustManager createTrustManager(Context context, int[] certRawResIds)
            throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, which is then filled with the bundled
            // certificates.
            keyStore.load(null);
            // An empty id array leaves the store empty, and the resulting trust manager accepts no
            // server.
            for (int i = 0; i < certRawResIds.length; i++) {
                InputStream certificate = context.getResources().openRawResource(certRawResIds[i]);
                // Each alias is the array index as a string, so a duplicated id adds the same
                // certificate twice under different aliases.
                keyStore.setCertificateEntry(String.valueOf(i), certificateFactory.generateCertificate(certificate));
                if (certificate != null) {
                    try {
                        certificate.close();
                        certificate = null;
                    } catch (IOException e) {
                    }
                }
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            // Element zero is taken as the X509 trust manager backed by the key store, which
            // OkHttp needs alongside the socket factory.
            return (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
    }
}
