/*
 * HttpRequest posts exactly one of these two calls per request.
 */
package com.lanbero.gamesdk.common.network.listener;

/**
 * Called on the main thread with the parsed reply, or with the failure.
 */
public interface OnHttpListener<T> {
    void onSucceed(T result);

    void onFail(Exception e);
}
