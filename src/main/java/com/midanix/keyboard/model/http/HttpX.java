package com.midanix.keyboard.model.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous requests to the theme server: init sets the base URL that the next request
 * starts from, requestAsync sends base + path + "?" + k=v&... (values not encoded again).
 */
public class HttpX {
    static final OkHttpClient CLIENT = new OkHttpClient();
    private static String sBase = "";

    public static void init(String base) {
        sBase = base;
    }

    public static void requestAsync(Method method, String path, Params params, final IRequestCallback callback) {
        // The URL is built here, before going off the main thread, as the screens share sBase.
        StringBuilder url = new StringBuilder(sBase).append(path);
        char separator = '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(separator).append(param.getKey()).append('=').append(param.getValue());
            separator = '&';
        }
        final String target = url.toString();
        Request request;
        try {
            request = new Request.Builder().url(target).method(method.name(), null).build();
        } catch (IllegalArgumentException e) {
            callback.onError(target + ": " + e.getMessage());
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(target + ": " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    callback.onResponse(target, response.code(), response.body().string());
                } finally {
                    response.close();
                }
            }
        });
    }
}
