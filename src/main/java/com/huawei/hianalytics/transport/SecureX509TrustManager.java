/*
 * Builds an X509 trust manager backed by a BKS key store read from the app's assets, collecting
 * each X509TrustManager that a TrustManagerFactory produces for that store. Server and client
 * checks go to the first collected manager, while getAcceptedIssuers merges the issuers of all of
 * them. The constructor throws if the context is null, if the store cannot be loaded, or if the
 * factory yields no X509 manager, so construction succeeds only with at least one manager.
 */
package com.huawei.hianalytics.transport;

import android.content.Context;

import com.huawei.hianalytics.logging.Logger;
import com.huawei.hianalytics.framework.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SecureX509TrustManager implements X509TrustManager {
    /**
     * Order follows the factory's array, so index 0 is the manager that decides every trust check.
     */
    public List<X509TrustManager> trustManagers = new ArrayList<X509TrustManager>();

    public SecureX509TrustManager(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        if (context == null) {
            throw new IllegalArgumentException("context is null,can not read CA");
        }
        InputStream inputStream = null;
        try {
            TrustManagerFactory trustManagerF = TrustManagerFactory.getInstance("X509");
            KeyStore trustStore = KeyStore.getInstance("bks");
            inputStream = context.getAssets().open("hianalyticscas.bks");
            inputStream.reset();
            trustStore.load(inputStream, "".toCharArray());
            trustManagerF.init(trustStore);
            TrustManager[] trustManagers = trustManagerF.getTrustManagers();
            X509TrustManager x509TrustManager;
            // Entries from the factory that are not X509TrustManager are skipped.
            for (int i = 0; i < trustManagers.length; i++) {
                boolean instanceX509TrustManager = trustManagers[i] instanceof X509TrustManager;
                if (instanceX509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManagers[i];
                    this.trustManagers.add(x509TrustManager);
                }
            }
            // Failing here turns an unusable store into a CertificateException for the caller
            // instead of a manager that can check nothing.
            if (this.trustManagers.isEmpty()) {
                throw new CertificateException("X509TrustManager is empty");
            }
        } finally {
            // Closing in finally releases the asset stream on both the success path and the
            // exception path.
            IoUtils.close(inputStream);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        if (this.trustManagers.isEmpty()) {
            throw new CertificateException("checkClientTrusted CertificateException");
        }

        // Only the first manager is consulted, and any CertificateException it throws propagates
        // and rejects the chain.
        this.trustManagers.get(0).checkClientTrusted(x509Certificates, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        if (this.trustManagers.isEmpty()) {
            throw new CertificateException("checkServerTrusted CertificateException");
        }
        this.trustManagers.get(0).checkServerTrusted(x509Certificates, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Any exception while merging is logged and becomes an empty array, so callers get an
        // array and not an exception.
        try {
            List<X509Certificate> certificates = new ArrayList<X509Certificate>();
            for (X509TrustManager x509TrustManager : trustManagers) {
                certificates.addAll(Arrays.asList(x509TrustManager.getAcceptedIssuers()));
            }
            return certificates.toArray(new X509Certificate[certificates.size()]);
        } catch (Exception e) {
            Logger.error("SecureX509TrustManager", "getAcceptedIssuers exception : " + e.getMessage());
            return new X509Certificate[0];
        }
    }
}
