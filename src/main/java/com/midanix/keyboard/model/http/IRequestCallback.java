package com.midanix.keyboard.model.http;

/**
 * Answer of an HttpX request, called off the main thread.
 */
public interface IRequestCallback {
    void onError(String error);

    void onResponse(String url, int status, String body);
}
