package com.midanix.keyboard.model.http;

import com.midanix.keyboard.model.bean.FeedbackBean;
import com.midanix.keyboard.util.Constants;

import java.io.File;
import java.net.URLConnection;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Plain requests whose answer goes to an okhttp Callback (off the main thread).
 */
public enum HttpHelper {
    GET, POST;

    /**
     * Sends a GET to the full url (the theme server's download counter).
     */
    public void start(String url, Callback callback) {
        HttpX.CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * Sends the feedback to Constants.URL_FEEDBACK as a multipart form: email, content and one
     * "file" part per picture.
     */
    public void start(FeedbackBean data, Callback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", data.getEmail())
                .addFormDataPart("content", data.getContent());
        for (String path : data.getPaths()) {
            File file = new File(path);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            body.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
        }
        HttpX.CLIENT.newCall(new Request.Builder().url(Constants.URL_FEEDBACK).post(body.build()).build()).enqueue(callback);
    }
}
