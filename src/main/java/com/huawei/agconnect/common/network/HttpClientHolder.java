/*
 * Builds the one OkHttpClient that backend calls share and hands it out. The first getClient call
 * builds the client with 5000 timeouts for connect, read and write, a custom SSL socket factory
 * and trust setup, and the UrlRewriter interceptor. Later calls return that same client and ignore
 * their context argument.
 */
package com.huawei.agconnect.common.network;

import android.content.Context;

import com.huawei.agconnect.https.OKHttpBuilder;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
    public static HttpClientHolder instance;

    public OkHttpClient client;

    public HttpClientHolder(Context context) {
        initClient(context);
    }

    private void initClient(Context context) {
        try {
            this.client =
                    new OKHttpBuilder()
                            .connectTimeout(5000)
                            .readTimeout(5000)
                            .writeTimeout(5000)
                            .sslSocketFactory(
                                    com.huawei.a.a.a.b.b.a(context),
                                    new com.huawei.a.a.a.b.c(context))
                            .addInterceptor(UrlRewriter.rewriteInterceptor)
                            .build();
        } catch (IOException
                | NoSuchAlgorithmException
                | CertificateException
                | KeyStoreException
                | IllegalAccessException
                | KeyManagementException e) {
            // If building the SSL setup throws one of the listed checked exceptions, the client
            // falls back to default timeouts and default TLS, but it keeps the rewrite interceptor
            // so gateway mapping still applies.
            this.client =
                    new OKHttpBuilder().addInterceptor(UrlRewriter.rewriteInterceptor).build();
        } catch (Throwable e) {
            // Any other throwable still assigns a fallback client before it is rethrown; the
            // constructor then fails, so instance stays null and the next getClient call tries
            // again.
            this.client =
                    new OKHttpBuilder().addInterceptor(UrlRewriter.rewriteInterceptor).build();
            throw e;
        }
    }

    /**
     * Synchronized so that two threads making the first call at the same time build only one
     * holder.
     */
    public static synchronized OkHttpClient getClient(Context context) {
        if (null == instance) {
            instance = new HttpClientHolder(context);
        }
        return instance.client;
    }
}
