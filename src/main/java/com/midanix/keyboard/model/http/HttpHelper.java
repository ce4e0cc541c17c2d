package com.midanix.keyboard.model.http;

import okhttp3.Callback;
import okhttp3.Request;

/**
 * Plain requests whose answer goes to an okhttp Callback (off the main thread).
 */
public enum HttpHelper {
    GET;

    /**
     * Sends a GET to the full url (the theme server's download counter).
     */
    public void start(String url, Callback callback) {
        HttpX.CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
