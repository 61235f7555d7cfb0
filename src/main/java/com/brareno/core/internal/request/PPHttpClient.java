/*
 * Runs one HTTP or HTTPS request over HttpURLConnection. execute opens the connection, and for
 * https it installs a TLS socket factory backed by the platform's default certificate checks and
 * the default hostname verifier. It then applies the request timeout and headers and hands the
 * connection and params to a PPHandler, which does the sending and reading. The connection is
 * disconnected after the handler returns or throws. The trust manager array and hostname verifier
 * are static and shared by all clients, while each https call builds its own SSLContext.
 */
package com.brareno.core.internal.request;

import android.net.Uri;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PPHttpClient {
    /**
     * Built once at class load; with a null keystore the factory falls back to the platform's
     * default trust store.
     */
    private static final TrustManager[] SIMPLE_TRUST_MANAGERS = new TrustManager[] {
            new SimpleX509TrustManager(null)
    };

    private static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Looks up the default verifier on each call, so a default installed later through
            // HttpsURLConnection.setDefaultHostnameVerifier is the one used.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * return PPHttpClient instance
     * 
     * @return PPHttpClient module
     */
    public static PPHttpClient getClient() {
        // The client holds no per-instance state, so a fresh object per call costs little.
        return new PPHttpClient();
    }

    /**
     * 외부에서 API 만들고 Response 까지 만들어주는 리퀘스트로 무조건 URLConnection 을 이용하여 실행시킨다.
     */
    public <Response> Response execute(Uri uri, Map<String, Object> headers, Map<String, Object> params,
            PPHandler<Response> handler) throws Throwable {
        // Opening the connection does not connect yet; timeouts, TLS settings and headers below
        // must all be set before the handler starts I/O.
        HttpURLConnection uc = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            if ("https".equalsIgnoreCase(uri.getScheme())) {
                uc = openSSLConnection(uc);
            }

            // Connect and read each allow the request timeout (5000 ms unless request_timeout
            // sets it), so a slow request can take about twice that before failing.
            uc.setConnectTimeout(PPCore.getRequestTimeout());
            uc.setReadTimeout(PPCore.getRequestTimeout());

            for (final String name : headers.keySet()) {
                // Each header value is cast to String, so a non-String value fails with
                // ClassCastException before anything is sent.
                uc.setRequestProperty(name, (String) headers.get(name));
            }

            // The handler must read the whole response before returning, because the finally block
            // disconnects right afterwards.
            Response response = handler.sendAndRecv(uc, params);
            return response;
        } finally {
            if (uc != null) {
                uc.disconnect();
            }
        }
    }

    /**
     * SSL 클라이언트 준비
     */
    private HttpURLConnection openSSLConnection(final HttpURLConnection uc) throws Throwable {
        final HttpsURLConnection suc = (HttpsURLConnection) uc;

        SSLContext sc;
        sc = SSLContext.getInstance("TLS");
        // A new TLS context per connection, with no key managers (null), the shared trust managers
        // and fresh randomness.
        sc.init(null, SIMPLE_TRUST_MANAGERS, new SecureRandom());

        suc.setSSLSocketFactory(sc.getSocketFactory());
        suc.setHostnameVerifier(HOSTNAME_VERIFIER);

        PPLog.d("pplus_network", "set ssl setting!");

        return uc;
    }

    /**
     * Checks server certificates with the platform's default trust manager.
     */
    private static final class SimpleX509TrustManager implements X509TrustManager {

        private X509TrustManager standardTrustManager;

        /**
         * Constructor for SimpleX509TrustManager.
         */
        private SimpleX509TrustManager(final KeyStore keystore) {
            super();
            try {
                final TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
                factory.init(keystore);
                final TrustManager[] trustmanagers = factory.getTrustManagers();
                if (trustmanagers == null || trustmanagers.length == 0) {
                    throw new NoSuchAlgorithmException("no trust manager found.");
                }

                // Only the first manager returned by the factory is used.
                this.standardTrustManager = (X509TrustManager) trustmanagers[0];
            } catch (final Exception ex) {
                PPLog.d("failed to initialize the standard trust manager: " + ex.getMessage());
                // A failed setup is not rethrown; it leaves the field null so that every later
                // server check ends in CertificateException.
                this.standardTrustManager = null;
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] cert, String s) throws CertificateException {

        }

        /**
         * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[],
         *      java.lang.String)
         */
        @Override
        public void checkServerTrusted(final X509Certificate[] certificates, final String authType)
                throws CertificateException {
            if (certificates == null) {
                throw new IllegalArgumentException("there were no certificates.");
            }
            if (standardTrustManager == null) {
                throw new CertificateException("no trust manager found.");
            }
            // Chain and authType validation is delegated to the platform manager; any exception it
            // throws propagates and aborts the TLS handshake.
            standardTrustManager.checkServerTrusted(certificates, authType);
        }

        /**
         * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
         */
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
