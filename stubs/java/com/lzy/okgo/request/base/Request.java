// Stand-in for OkGo's Request (com.lzy.net:okgo): a GET that runs on a worker thread with HttpURLConnection
// and reports to its callback on the main thread (onStart, downloadProgress, onSuccess or onError, onFinish).
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class Request<T, R extends Request> {

    private final String url;
    private Object tag;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        // The tag is only stored and nothing here reads it, so a tagged download cannot be
        // cancelled, unlike OkGo, whose OkGo.getInstance().cancelTag(tag) cancels tagged calls.
        this.tag = tag;
        return (R) this;
    }

    /** Downloads the url into the callback's file; the callbacks run on the main thread. */
    @SuppressWarnings("unchecked")
    public void execute(FileCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callback.onStart((Request<File, ? extends Request>) this));
        new Thread(() -> {
            Response<File> response;
            int code = -1;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Connecting may take at most 15 s here, while OkGo's default timeout is 60 s.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(60000);
                code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    throw new java.io.IOException("HTTP " + code + " for " + url);
                }
                try (InputStream in = connection.getInputStream()) {
                    File file = callback.save(in, connection.getContentLengthLong(), url,
                            progress -> main.post(() -> callback.downloadProgress(progress)));
                    response = Response.success(file, code);
                }
            } catch (Exception e) {
                response = Response.error(e, code);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            Response<File> result = response;
            main.post(() -> {
                if (result.isSuccessful()) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result);
                }
                callback.onFinish();
            });
        }, "OkGo-" + url).start();
    }
}
