/*
 * Builds a TLS socket factory whose trust store holds just the one X.509 certificate read from the
 * given stream, so a server's chain must lead to that certificate to be accepted. Any failure
 * while reading the certificate or setting up the context is printed, and the method returns null,
 * which callers have to check before use.
 */
package com.brarenor.pos.sdk.management;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS that trusts the management platform's own certificate (the asset the caller opens).
 */
public class HttpsFactory {
    /** Null when the certificate cannot be read. */
    public static SSLSocketFactory getSSLSocketFactory(InputStream certificate) {
        try {
            Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(certificate);
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) makes an empty in-memory store; without it, setCertificateEntry
            // throws because the store was never initialised.
            store.load(null, null);
            store.setCertificateEntry("management", cert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            SSLContext ssl = SSLContext.getInstance("TLS");
            // No key managers, so no client certificate is offered, and a null random source lets
            // the provider pick its default.
            ssl.init(null, tmf.getTrustManagers(), null);
            return ssl.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
