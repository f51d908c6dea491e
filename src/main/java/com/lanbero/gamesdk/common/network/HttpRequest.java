/*
 * Runs GET requests on one background thread and delivers the results on the main thread. The api
 * object supplies both host and path, and both are read on the worker thread. Gson parses the body
 * with a Type, so generic replies such as HttpData<LoginData> keep their data type.
 */
package com.lanbero.gamesdk.common.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request off the main thread and hands the JSON reply, parsed into the given type, to the
 * listener on the main thread.
 */
public class HttpRequest {
    /**
     * With a single thread, requests run one at a time in call order, so a slow request delays the
     * next.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static <A extends IRequestServer & IRequestApi, T> void get(A api, Type type, OnHttpListener<T> listener) {
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(api.getHost() + api.getApi()).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Any status other than 200, other 2xx codes included, goes to onFail.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                T result;
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    result = new Gson().fromJson(reader, type);
                }
                mainHandler.post(() -> listener.onSucceed(result));
            } catch (Exception e) {
                mainHandler.post(() -> listener.onFail(e));
            }
        });
    }
}
