package com.huawei.agconnect.common.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class UrlRewriterTest {

    @Test
    public void gatewayRequestsGoToTheConfiguredHostOverHttps() throws IOException {
        UrlRewriter.addMapping("http://agcgw", "gw.example.test", true);
        List<String> sent = new ArrayList<>();
        // The rewriter comes before the recording interceptor, so the recorded URL is the
        // rewritten one; the recorder answers 204 itself and nothing reaches the network.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(UrlRewriter.rewriteInterceptor)
                .addInterceptor(chain -> {
                    sent.add(chain.request().url().toString());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(204).message("").body(ResponseBody.create("", null)).build();
                })
                .build();

        client.newCall(new Request.Builder().url("http://agcgw/agc/apigw/oauth2/v1/token").build()).execute().close();
        // A host with no mapping must pass through unchanged, scheme included.
        client.newCall(new Request.Builder().url("http://other.example.test/x").build()).execute().close();
        assertEquals(List.of("https://gw.example.test/agc/apigw/oauth2/v1/token", "http://other.example.test/x"), sent);
    }
}
