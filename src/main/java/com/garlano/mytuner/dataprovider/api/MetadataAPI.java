/*
 * Fetches radio metadata from a signed HTTP API. init must run first: it stores the HMAC key and
 * builds the OkHttp client, disk cache and Retrofit service, and until then getMetadataForRadio
 * returns null. Every request passes through AuthInterceptorMetadata, which uses
 * calculateHmacHeader to sign the app codename, the device token and the request path with
 * HMAC-SHA256. It then swaps the header that carried the token for an Authorization header.
 * getMetadataForRadio blocks for up to NETWORK_TIMEOUT_SECONDS and returns the first radio's
 * metadata or null.
 */
package com.garlano.mytuner.dataprovider.api;

import android.content.Context;
import android.util.Base64;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.guava.GuavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

@SuppressWarnings("SameParameterValue")
public class MetadataAPI {

    //<editor-fold desc="MyTuner CMS API Initialization">
    public static final String METADATA_API_BASE_URL = "https://metadata.radio-service.example/api/";
    public static final String USER_AGENT = "myTuner - Android";
    public static final int NETWORK_TIMEOUT_SECONDS = 30;

    /**
     * Carries the device token from the service method to the interceptor, which removes this
     * header before the request is sent.
     */
    public static final String RETROFIT_HEADER_DEVICE_TOKEN = "X-DeviceToken";
    /**
     * Query key the interceptor reads back to get the app codename for signing, so the service
     * must keep sending it under this name.
     */
    public static final String RETROFIT_QUERY_APP_CODENAME = "app_codename";

    // CMS API Cache info
    public static final long CACHE_SIZE = 10 * 1024 * 1024; // 10 MiB

    /**
     * Null until init; getMetadataForRadio checks it to detect an uninitialized client.
     */
    public static OkHttpClient sHttpClient = null;
    //</editor-fold>

    public static MyTunerMetadataApiService sMyTunerMetadataApiService;

    //<editor-fold desc="Authentification Interceptors">
    public static class AuthInterceptorMetadata implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // getFile() returns the path plus the query string, so the signature covers every
            // query parameter, including time.
            String appCodeName = request.url().queryParameter(RETROFIT_QUERY_APP_CODENAME);
            String path = request.url().url().getFile();
            String deviceToken = request.header(RETROFIT_HEADER_DEVICE_TOKEN);
            try {
                String hmacHeader = calculateHmacHeader(appCodeName, deviceToken, path);
                // Registered as a network interceptor, so it runs only on requests that reach the
                // network; responses served from the cache are not signed again.
                return chain.proceed(
                        request.newBuilder()
                                .removeHeader(RETROFIT_HEADER_DEVICE_TOKEN)
                                .header("User-Agent", USER_AGENT)
                                .header("Authorization", hmacHeader)
                                .header("Accept-Encoding", "gzip")
                                .build());
            } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                // Turning crypto failures into IOException fails the call through OkHttp;
                // getMetadataForRadio then sees an ExecutionException and returns null.
                throw new IOException("Could not calculate HMAC for request: " + path);
            }
        }
    }

    /**
     * UTF-8 bytes of the key passed to init; null before init.
     */
    public static byte[] METADATA_HMAC_KEY;

    public static String calculateHmacHeader(String app_codename, String deviceToken, String path) throws NoSuchAlgorithmException, InvalidKeyException  {
        // Example: codename "app", token "tok" and path "/api/x?time=5" sign the string
        // "app:tok:/api/x?time=5"; a null codename or token is concatenated as the text "null".
        String stringToSign = app_codename + ":" + deviceToken + ":" + path;

        // A new Mac is created for each call, so concurrent requests share no Mac state.
        Mac hashOrCipher = Mac.getInstance("HmacSHA256");
        hashOrCipher.init(new SecretKeySpec(METADATA_HMAC_KEY, hashOrCipher.getAlgorithm()));
        byte[] macDigest = hashOrCipher.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8));

        // URL-safe, unpadded, single-line Base64 keeps the digest on one header line with no
        // trailing '='.
        byte[] base64 = Base64.encode(macDigest, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

        // Header format is "HMAC <codename>:<token>:<digest>", so the codename and token travel in
        // clear next to the digest.
        return "HMAC "
                + app_codename
                + ":"
                + deviceToken
                + ":"
                + new String(base64, StandardCharsets.UTF_8);
    }
    //</editor-fold>

    //<editor-fold desc="MyTuner CMS Services">
    public interface MyTunerMetadataApiService {
        /**
         * radio_ids is a String; getMetadataForRadio passes a single ID.
         */
        @GET("v1/metadata-api/apps/metadata")
        ListenableFuture<APIResponse.Metadata> getMetadataForRadio(@Query(RETROFIT_QUERY_APP_CODENAME) String appCodeName,
                                       @Query("radio_ids") String radioIds,
                                       @Query("time") long timestamp,
                                       @Header(RETROFIT_HEADER_DEVICE_TOKEN) String deviceToken);
    }
    //</editor-fold>


    public static void init(Context context, String hmacKey) {
        // <editor-fold desc="MyTuner CMS Initialization">

        METADATA_HMAC_KEY = hmacKey.getBytes(StandardCharsets.UTF_8);

        // Each init call replaces the client and service; the HTTP cache lives in an "http" folder
        // under the app's cache directory.
        sHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new AuthInterceptorMetadata())
                .cache(new Cache(new File(context.getCacheDir(), "http"), CACHE_SIZE))
                .build();

        final Retrofit sMyTunerMetadataApiRetrofit = new Retrofit.Builder()
                .baseUrl(METADATA_API_BASE_URL)
                .client(sHttpClient)
                .addCallAdapterFactory(GuavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        //</editor-fold>

        sMyTunerMetadataApiService = sMyTunerMetadataApiRetrofit.create(MyTunerMetadataApiService.class);
    }



    public static APIResponse.RadioMetadata getMetadataForRadio(String app_codename,
                                                                long radio_id,
                                                                long timestamp, String deviceToken) {
        // Both are set only by init, so this returns null before initialization instead of
        // failing.
        if (sMyTunerMetadataApiService == null || sHttpClient == null) {
            return null;
        }

        try {
            APIResponse.Metadata metadata = sMyTunerMetadataApiService
                    .getMetadataForRadio(app_codename, String.valueOf(radio_id), timestamp, deviceToken)
                    .get(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS);

            // A response counts only when its error code is 0 and it lists at least one radio;
            // only the first entry is returned.
            boolean isMetadataValid = (metadata != null)
                    && (metadata.mErrorCode == 0)
                    && (metadata.radiosMetadata != null)
                    && (!metadata.radiosMetadata.isEmpty());

            return isMetadataValid
                    ? metadata.radiosMetadata.get(0)
                    : null;
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
            return null;
        }
    }

}
