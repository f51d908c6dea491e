/*
 * Called at most once per request, on the thread that dispatches its reply.
 */
package com.lanbero.gamesdk.common.action;

public interface ActionCallback {
    void onActionCallback(Action response);
}
