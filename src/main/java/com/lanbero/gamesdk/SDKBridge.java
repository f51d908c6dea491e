/*
 * Turns app calls into Action requests routed through the ActionCenter singleton. Each call first
 * stores its callback to get a fresh tag, then dispatches an Action with that tag by name. Public
 * calls reach a response's onAction, while the payment calls go through sendNativeAction to
 * onNativeAction. The reply comes back through ActionCenter.dispatchReply under the same tag.
 */
package com.lanbero.gamesdk;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCallback;
import com.lanbero.gamesdk.common.action.ActionCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * What the app calls: each call sends one action under a new tag, and the reply to that tag
 * reaches the callback.
 */
public class SDKBridge {

    public static void sendAction(String action, Map<String, Object> extra, ActionCallback callback) {
        // The callback is stored before dispatch because a response may reply synchronously inside
        // the dispatch call, and that reply must already find the callback under its tag. A null
        // callback throws here, since ConcurrentHashMap takes no null values.
        int tag = ActionCenter.getInstance().addCallback(callback);
        ActionCenter.getInstance().dispatchActionToResponses(new Action(action, tag, extra));
    }

    private static void sendNativeAction(String action, Map<String, Object> extra, ActionCallback callback) {
        int tag = ActionCenter.getInstance().addCallback(callback);
        ActionCenter.getInstance().dispatchActionToNativeResponses(new Action(action, tag, extra));
    }

    public static void wxPay(String partnerId, String prepayId, String nonceStr, String timestamp,
                             String pack, String sign, ActionCallback callback) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("partnerId", partnerId);
        extra.put("prepayId", prepayId);
        extra.put("nonceStr", nonceStr);
        extra.put("timestamp", timestamp);
        // The payload key is "package" while the parameter is pack, and every value, timestamp
        // included, goes in as a String.
        extra.put("package", pack);
        extra.put("sign", sign);
        sendNativeAction("native-wx-pay", extra, callback);
    }

    public static void aliPay(String bodyString, ActionCallback callback) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("body", bodyString);
        sendNativeAction("native-ali-pay", extra, callback);
    }

    public static void wechatUrlShare(String url, String from, String title, String desc, String imgPath,
                                      int scene, ActionCallback callback) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("url", url);
        extra.put("from", from);
        extra.put("title", title);
        extra.put("desc", desc);
        extra.put("imgPath", imgPath);
        extra.put("scene", scene);
        sendAction("wx-share-url-by-path", extra, callback);
    }
}
