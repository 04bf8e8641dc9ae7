/*
 * Sends every server call through one shared OkHttpClient, with a 30-second connect timeout and
 * 60-second read and write timeouts, and runs each request synchronously on the caller's thread.
 * get and post both pass through build, which sets the auth header first and then the extra
 * headers.
 */
package com.cybezo.network;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The one okhttp client the server calls go through.
 */
public class CybezoOkHttpClient {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * @param auth the Auth-Token header, or null to send none
     */
    public static Response get(String url, Header auth, Header... headers) throws IOException {
        // execute blocks until the answer arrives; the caller owns the Response and has to close
        // it.
        return client.newCall(build(new Request.Builder().url(url).get(), auth, headers)).execute();
    }

    public static Response post(String url, RequestBody body, Header auth, Header... headers) throws IOException {
        return client.newCall(build(new Request.Builder().url(url).post(body), auth, headers)).execute();
    }

    private static Request build(Request.Builder builder, Header auth, Header... headers) {
        if (auth != null) {
            // header() replaces any earlier value with the same name, so an extra header that is
            // also named Auth-Token overrides this one.
            builder.header(auth.getName(), auth.getValue());
        }
        // A caller can pass an explicit null array; null entries inside the array are skipped as
        // well.
        if (headers != null) {
            for (Header header : headers) {
                if (header != null) {
                    builder.header(header.getName(), header.getValue());
                }
            }
        }
        return builder.build();
    }
}
