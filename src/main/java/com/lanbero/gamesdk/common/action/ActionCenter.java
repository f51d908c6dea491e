/*
 * Routes actions by name to registered responses, and routes replies by tag back to stored
 * callbacks. Both maps are concurrent, so registration, requests and replies may come from
 * different threads. Every dispatch calls its target directly on the calling thread.
 */
package com.lanbero.gamesdk.common.action;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps one response for each action name, request names and native reply names alike, and the
 * callbacks of the callers, each under the tag of its request.
 */
public class ActionCenter {
    private static final ActionCenter instance = new ActionCenter();
    private final Map<String, ActionResponse> responses = new ConcurrentHashMap<>();
    private final Map<Integer, ActionCallback> callbacks = new ConcurrentHashMap<>();
    /**
     * Starts at 0 and is incremented before use, so tags begin at 1 and tag 0 never matches a
     * callback.
     */
    private final AtomicInteger lastTag = new AtomicInteger();

    public static ActionCenter getInstance() {
        return instance;
    }

    public void addAction(String action, ActionResponse response) {
        // A second registration under the same name replaces the first.
        responses.put(action, response);
    }

    /** Keeps the callback under a new tag, which the request then carries. */
    public int addCallback(ActionCallback callback) {
        int tag = lastTag.incrementAndGet();
        callbacks.put(tag, callback);
        return tag;
    }

    public void dispatchActionToResponses(Action act) {
        // A name with no registered response is dropped without calling anything.
        ActionResponse response = responses.get(act.action);
        if (response != null) {
            response.onAction(act);
        }
    }

    public void dispatchActionToNativeResponses(Action act) {
        ActionResponse response = responses.get(act.action);
        if (response != null) {
            response.onNativeAction(act);
        }
    }

    /** Hands a reply to the callback kept under its tag; that callback takes one reply. */
    public void dispatchReply(Action act) {
        ActionCallback callback = callbacks.remove(act.tag);
        if (callback != null) {
            callback.onActionCallback(act);
        }
    }
}
