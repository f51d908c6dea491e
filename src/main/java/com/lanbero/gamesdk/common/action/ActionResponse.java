/*
 * Base of every response: subclasses register their action names in registerAction and answer
 * through onAction or onNativeAction, using the reply helpers here. The static map allows one
 * instance per concrete class, and getInstance returns that instance or builds it reflectively.
 * Replies to a caller go through ActionCenter.dispatchReply by tag. The ToNative helpers instead
 * dispatch a new Action by name to another response's onNativeAction.
 */
package com.lanbero.gamesdk.common.action;

import java.util.HashMap;
import java.util.Map;

/**
 * The answering side of a group of actions: one instance a class.
 */
public abstract class ActionResponse {
    private static final Map<Class<?>, ActionResponse> instances = new HashMap<>();

    public ActionResponse() throws SingletonException {
        synchronized (instances) {
            // A second construction of the same class throws, whether it comes from new or from
            // getInstance.
            if (instances.containsKey(getClass())) {
                throw new SingletonException(getClass().getName());
            }
            instances.put(getClass(), this);
        }
    }

    public static <T extends ActionResponse> T getInstance(Class<T> cls) throws Exception {
        synchronized (instances) {
            ActionResponse instance = instances.get(cls);
            // Building the instance runs the constructor, which registers it while this lock is
            // still held. The monitor is reentrant, so the nested synchronized block does not
            // block. The class needs an accessible no-argument constructor.
            return cls.cast(instance != null ? instance : cls.getDeclaredConstructor().newInstance());
        }
    }

    public abstract void registerAction();

    public void onAction(Action act) {}

    public void onNativeAction(Action act) {}

    public void replyAction(Action act) {
        ActionCenter.getInstance().dispatchReply(act);
    }

    public void replyActionSuccess(String action, int tag) {
        replyActionSuccess(action, tag, null);
    }

    public void replyActionSuccess(String action, int tag, Map<String, Object> extra) {
        Action act = new Action(action, tag, extra);
        act.meta = new Action.Meta(0, null);
        replyAction(act);
    }

    public void replyActionError(String action, int tag, int errCode, String errMsg) {
        Action act = new Action(action, tag, null);
        act.meta = new Action.Meta(errCode, errMsg);
        replyAction(act);
    }

    /** Sends to the native side, or from it, to the response registered under the name. */
    public void replyActionToNative(String action, int tag, Map<String, Object> extra) {
        ActionCenter.getInstance().dispatchActionToNativeResponses(new Action(action, tag, extra));
    }

    public void replyActionErrorToNative(String action, int tag, int errCode, String errMsg) {
        Action act = new Action(action, tag, null);
        act.meta = new Action.Meta(errCode, errMsg);
        ActionCenter.getInstance().dispatchActionToNativeResponses(act);
    }

    public static class SingletonException extends Exception {
        public SingletonException(String name) {
            super(name + " already has its instance");
        }
    }
}
