/*
 * Each public method builds a fresh map of event details and sends it, with the event name under
 * "event", as a "native-htlog" action to whichever response is registered under that name. The
 * ActionResponse passed in only supplies the sending helper. The event goes by name to an
 * onNativeAction, never back to a caller.
 */
package com.lanbero.gamesdk.common.utils;

import com.lanbero.gamesdk.common.action.ActionResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the login events to the native side's analytics, each through the response it is handed.
 */
public class HTLogUtils {
    private static void htlog(ActionResponse response, String event, Map<String, Object> extra) {
        // Writes into the caller's map, which is why every method passes a new one.
        extra.put("event", event);
        // Tag 0 is used because no callback waits for the event, and ActionCenter never hands out
        // tag 0. If nothing is registered under "native-htlog", the event is dropped.
        response.replyActionToNative("native-htlog", 0, extra);
    }

    public static void htlogOpenLogin(ActionResponse response) {
        htlog(response, "open_login", new HashMap<>());
    }

    public static void htlogBackLogin(ActionResponse response) {
        htlog(response, "back_login", new HashMap<>());
    }

    public static void htlogCloseLogin(ActionResponse response) {
        htlog(response, "close_login", new HashMap<>());
    }

    public static void htlogSmsClick(ActionResponse response) {
        htlog(response, "sms_click", new HashMap<>());
    }

    public static void htlogWechatClick(ActionResponse response) {
        htlog(response, "wechat_click", new HashMap<>());
    }

    public static void htlogQqClick(ActionResponse response) {
        htlog(response, "qq_click", new HashMap<>());
    }

    public static void htlogVisitorClick(ActionResponse response) {
        htlog(response, "visitor_click", new HashMap<>());
    }

    public static void htlogLoginSuccess(String loginType, boolean isNewUser, ActionResponse response) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("loginType", loginType);
        extra.put("isNewUser", isNewUser);
        htlog(response, "login_success", extra);
    }

    public static void htlogLoginFail(String loginType, String reason, ActionResponse response) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("loginType", loginType);
        extra.put("reason", reason);
        htlog(response, "login_fail", extra);
    }
}
