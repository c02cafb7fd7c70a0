/*
 * Sends a blocking HTTP POST of the given body to the URL and returns the response text, allowing
 * seven seconds each to connect and to read.
 */
package com.dortalix.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpFetcher {

    public static String fetchBody(String url, RequestBody requestBody) {
        OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(7000L, TimeUnit.MILLISECONDS).readTimeout(7000L, TimeUnit.MILLISECONDS).build();
        Request request = new Request.Builder().url(url).post(requestBody).build();

        try {
            return httpClient.newCall(request).execute().body().string();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Every failure ends here, so callers cannot tell an error from an empty response.
        return "";
    }
}
