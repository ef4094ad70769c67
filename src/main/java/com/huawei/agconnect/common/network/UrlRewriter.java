package com.huawei.agconnect.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UrlRewriter {

    public static HashMap<String, String> hostMappings = new HashMap<String, String>();

    public static Interceptor rewriteInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String schemeAndHost = request.url().scheme() + "://" + request.url().host();

            String newBaseUrl = (String) getHostMappings().get(schemeAndHost);
            if (!TextUtils.isEmpty(newBaseUrl)) {
                String newUrl = request.url().toString().replace(schemeAndHost, newBaseUrl);

                // The rebuilt URL is discarded; the request keeps newUrl as it is
                HttpUrl.parse(newUrl).newBuilder().scheme("https");
                request = request.newBuilder().url(newUrl).build();
            }
            // Requests with no mapping, or with an empty mapped value, pass through unchanged.
            return chain.proceed(request);
        }
    };

    public static HashMap getHostMappings() {
        return hostMappings;
    }

    public static void configureGateway(Context context) {
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
        String url = config.getString("agcgw/url");                       //Gateway AGC

        // A missing or empty gateway setting throws InvalidParameterException before anything is
        // added, so the placeholder host is left unmapped.
        if (TextUtils.isEmpty(url)) {
            throw new InvalidParameterException("url is null");
        }
        addMapping("http://agcgw", url, true);
    }

    public static final void addMapping(String oldBaseUrl, String newBaseUrl, boolean secure) {
        // newBaseUrl is expected without a scheme; secure picks which scheme is prefixed, and a
        // repeated oldBaseUrl overwrites the earlier mapping.
        String url = secure ? "https://" + newBaseUrl : "http://" + newBaseUrl;
        hostMappings.put(oldBaseUrl, url);
    }
}
