/*
 * Stand-in for the native side: WeChat, QQ, Alipay and the carrier's one-key login, which cannot be
 * had here. It answers each native request under its reply name: sign-in with an auth code that it
 * makes, share done, pay unpaid unless a test sets the result. It also takes the login events.
 */
package com.lanbero.standin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NativeActionResponse extends ActionResponse {
    /** Request, reply, and the login type of a sign-in (null for a share). */
    private static final String[][] REPLIES = {
            {"native-req-action-qq-login-code", "native-reply-action-qq-login-code", "app-qq"},
            {"native-req-action-qq-login-code-h5", "native-reply-action-qq-login-code-h5", "app-qq"},
            {"native-wx-getcode", "native-reply-wx-getcode", "app-we"},
            {"native-wx-getcode-h5", "native-reply-wx-getcode-h5", "app-we"},
            {"native-start-onekey-auth", "native-reply-start-onekey-auth", "app-one-key-mobile"},
            {"native-start-onekey-auth-h5", "native-start-onekey-auth-reply-h5", "app-one-key-mobile"},
            {"native-qq-share-image", "native-reply-qq-share-image", null},
            {"native-wx-share-img", "native-reply-wx-share", null},
            {"native-wx-share-img-by-path", "native-reply-wx-share", null},
            {"native-qq-share-mini-program-req", "native-qq-share-mini-program-reply", null},
            {"native-wx-share-miniprogram-req", "native-wx-share-miniprogram-reply", null},
            {"native-wx-share-url-req", "native-wx-share-url-reply", null},
            {"native-qq-share-url-req", "native-qq-share-url-reply", null},
    };
    /** What the pay apps answer: 0 is paid; unpaid (cancelled) unless a test sets it. */
    public static int wxPayResult = 10084;
    public static int aliPayResult = 10074;

    public NativeActionResponse() throws SingletonException {}

    public static NativeActionResponse getInstance() {
        try {
            return ActionResponse.getInstance(NativeActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        for (String[] reply : REPLIES) {
            ActionCenter.getInstance().addAction(reply[0], this);
        }
        ActionCenter.getInstance().addAction("native-wx-pay", this);
        ActionCenter.getInstance().addAction("native-ali-pay", this);
        ActionCenter.getInstance().addAction("native-htlog", this);
    }

    @Override
    public void onNativeAction(Action act) {
        switch (act.action) {
            case "native-wx-pay":
                pay("wx-pay", act.getTag(), wxPayResult);
                return;
            case "native-ali-pay":
                pay("ali-pay", act.getTag(), aliPayResult);
                return;
            case "native-htlog":
                Log.d("htlog", String.valueOf(act.extra));
                return;
        }
        for (String[] reply : REPLIES) {
            if (reply[0].equals(act.action)) {
                answer(reply[1], act.getTag(), reply[2]);
            }
        }
    }

    private void pay(String action, int tag, int result) {
        if (result == 0) {
            replyActionSuccess(action, tag);
        } else {
            replyActionError(action, tag, result, StrUtils.getString(result));
        }
    }

    private void answer(String reply, int tag, String loginType) {
        if ("app-one-key-mobile".equals(loginType)) {
            TelephonyManager telephony = (TelephonyManager) AppSDK.getInstance().getActContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
                replyActionErrorToNative(reply, tag, 10029, StrUtils.getString(10029));
                return;
            }
        }
        Map<String, Object> extra = null;
        if (loginType != null) {
            extra = new HashMap<>();
            extra.put("tp", loginType);
            extra.put("code", UUID.randomUUID().toString());
        }
        Action act = new Action(reply, tag, extra);
        // The H5 one-key reply is read only with a meta, so its success carries errCode 0.
        if (reply.endsWith("-reply-h5")) {
            act.meta = new Action.Meta(0, null);
        }
        ActionCenter.getInstance().dispatchActionToNativeResponses(act);
    }
}
