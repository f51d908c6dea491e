/*
 * Turns user actions into user-center GET requests, and turns their replies into answers to the
 * waiting caller. The handle methods take an Action and answer it through UserActionResponse with
 * that Action's name and tag. The plain methods take a listener and answer nothing themselves.
 * Show-dialog requests write their flags into the shared LoginConfig. They then either ask the
 * native side for one-key auth under the caller's tag, or open a LoginDialog on the UI thread.
 */
package com.lanbero.user;

import com.google.gson.reflect.TypeToken;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.H5AppData;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.LoginData;
import com.lanbero.gamesdk.common.beans.ResultData;
import com.lanbero.gamesdk.common.config.LoginConfig;
import com.lanbero.gamesdk.common.network.HttpRequest;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.user.dialog.LoginDialog;
import com.lanbero.user.request.BindingPhoneApi;
import com.lanbero.user.request.UserCenterApi;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The login flows: the user-center requests, the stored user and the login dialog.
 */
public class UserLogin {
    /** True while a login dialog flow runs; native login replies then go on in that flow. */
    public static boolean isLoginDialogShow = false;
    private static LoginDialog currentDialog = null;
    /**
     * TypeToken keeps the generic argument, so Gson builds a LoginData for data instead of a map.
     */
    private static final Type LOGIN_DATA = new TypeToken<HttpData<LoginData>>() {}.getType();
    private static final Type RESULT_DATA = new TypeToken<HttpData<ResultData>>() {}.getType();

    /** Answers the action: a login stores its user, a refusal answers the server's code and message. */
    private static <T> OnHttpListener<HttpData<T>> replyTo(Action act) {
        return new OnHttpListener<HttpData<T>>() {
            @Override
            public void onSucceed(HttpData<T> result) {
                // Runs on the main thread. The errCode check comes first, so a refused login never
                // stores a user.
                if (result.getMeta().getErrCode() != 0) {
                    UserActionResponse.getInstance().replyActionError(act.action, act.getTag(),
                            result.getMeta().getErrCode(), result.getMeta().getMessage());
                } else if (result.getData() instanceof LoginData) {
                    onUserLogin(act, (LoginData) result.getData());
                } else {
                    UserActionResponse.getInstance().replyActionSuccess(act.action, act.getTag());
                }
            }

            @Override
            public void onFail(Exception e) {
                // Every transport or parse failure, including a null params map failing in
                // signUrl, answers 10002 with its message from StrUtils.
                UserActionResponse.getInstance().replyActionError(act.action, act.getTag(), 10002, StrUtils.getString(10002));
            }
        };
    }

    public static void handleVisitorLogin(Action act) {
        visitorLogin(act);
    }

    public static void visitorLogin(Action act) {
        // The id is made once and persisted, so later visitor logins on this install send the same
        // deviceId.
        String deviceId = Utils.getObjectByKey("deviceId", String.class);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            Utils.saveObjectByKey("deviceId", deviceId);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        HttpRequest.get(new UserCenterApi("/ucenter-app-server/api/v3/visitor/login", map), LOGIN_DATA, replyTo(act));
    }

    public static void handleTokenLogin(Action act) {
        HttpRequest.get(new UserCenterApi("/ucenter-app-server/api/v3/token/login", act.extra), LOGIN_DATA, replyTo(act));
    }

    /** The extra holds tp with a native auth code, or mobile and smsCode. */
    public static void handleCodeLogin(Action act) {
        codeLogin(act.extra, replyTo(act));
    }

    /**
     * Takes a listener instead of an Action, so the reply goes only to that listener and nothing
     * is stored or answered here.
     */
    public static void codeLogin(Map<String, Object> map, OnHttpListener<HttpData<LoginData>> listener) {
        HttpRequest.get(new UserCenterApi("/ucenter-app-server/api/v3/login", map), LOGIN_DATA, listener);
    }

    public static void handleSendVerifyCode(Action act) {
        sendVerifyCode(act.extra, replyTo(act));
    }

    public static void sendVerifyCode(Map<String, Object> map, OnHttpListener<HttpData<ResultData>> listener) {
        HttpRequest.get(new UserCenterApi("/ucenter-app-server/api/v1/account/verifycode", map), RESULT_DATA, listener);
    }

    public static void sendVerifyCodeH5App(String mobile, OnHttpListener<H5AppData> listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        // H5AppData fixes the generic argument as ResultData, so passing its Class is enough for
        // Gson to type the data.
        HttpRequest.get(new UserCenterApi("/h5app/api/v1/sms/send", map), H5AppData.class, listener);
    }

    public static void sendVerifyCodeHaidao(Map<String, Object> map, OnHttpListener<HttpData<ResultData>> listener) {
        HttpRequest.get(new UserCenterApi("/haidao/api/v1/sms/send", map), RESULT_DATA, listener);
    }

    public static void bindingPhoneApi(Map<String, Object> map, OnHttpListener<HttpData<LoginData>> listener) {
        HttpRequest.get(new BindingPhoneApi(map), LOGIN_DATA, listener);
    }

    public static void bindingSuccess(Action act) {
        UserActionResponse.getInstance().replyActionSuccess(act.action, act.getTag());
    }

    public static void onUserLogin(Action act, LoginData data) {
        // The user is stored before the answer goes out, so it can be read back from storage as
        // soon as the callback runs. The answer's extra holds the same fields as a map (userId,
        // token, mobile, isNewUser), with nulls omitted.
        Utils.saveObjectByKey("userinfo", data);
        UserActionResponse.getInstance().replyActionSuccess(act.action, act.getTag(), Utils.objectToMap(data));
    }

    public static void handleLogout(Action act) {
        // Removes only the stored user, makes no server request, and always answers success.
        Utils.saveObjectByKey("userinfo", null);
        UserActionResponse.getInstance().replyActionSuccess(act.action, act.getTag());
    }

    public static void handleShowLoginDialog(Action act) {
        showLoginDialog(act, "native-start-onekey-auth");
    }

    public static void handleShowLoginDialogH5(Action act) {
        showLoginDialog(act, "native-start-onekey-auth-h5");
    }

    public static void handleShowBindingDialogH5(Action act) {
        // Opens the binding dialog directly, leaving LoginConfig and isLoginDialogShow untouched.
        openDialog(act, "mobile-binding");
    }

    private static boolean flag(Map<String, Object> extra, String key, boolean value) {
        Object obj = extra.get(key);
        // Only a real Boolean overrides. A missing key, or a string such as "true", keeps the
        // given default.
        return obj instanceof Boolean ? (Boolean) obj : value;
    }

    /**
     * Takes the dialog options of the extra into LoginConfig. One-key login, unless the request comes
     * from its fallback, first asks the native side, whose reply logs in or opens the SMS dialog.
     */
    private static void showLoginDialog(Action act, String onekeyAuth) {
        Map<String, Object> extra = act.extra != null ? act.extra : new HashMap<>();
        LoginConfig config = AppSDK.getInstance().getLoginConfig();
        // Each default is the current config value, so flags set by one request persist into later
        // requests that omit them.
        config.setShowOtherLoginView(flag(extra, "showOtherLogin", config.isShowOtherLoginView()));
        config.setAgreeChecked(flag(extra, "agreeProtocol", config.isAgreeChecked()));
        config.setDialogHiddenClose(flag(extra, "isHiddenClose", config.isDialogHiddenClose()));
        config.setShowBack(flag(extra, "showBack", config.isShowBack()));
        isLoginDialogShow = true;
        String dialogType = extra.get("dialogType") != null ? (String) extra.get("dialogType") : "";
        // Example: with dialogType "" and a login order starting at "app-one-key-mobile", one-key
        // auth is asked from the native side. A dialogType of "app-mobile", or fromOnekey true,
        // opens the dialog instead.
        if (!dialogType.equals("mobile-binding") && !flag(extra, "fromOnekey", false)
                && LoginConfig.getLoginTypeFromConfig(dialogType).equals("app-one-key-mobile")) {
            // The caller's tag travels with the native request, so the eventual reply can still
            // reach the caller's stored callback.
            UserActionResponse.getInstance().replyActionToNative(onekeyAuth, act.getTag(), extra);
        } else {
            openDialog(act, dialogType);
        }
    }

    private static void openDialog(Action act, String dialogType) {
        // Dialogs must be built and shown on the UI thread, and currentDialog is set there too. A
        // later open replaces it, so closeCurrentDialog reaches only the latest dialog.
        AppSDK.getInstance().getActContext().runOnUiThread(() -> {
            currentDialog = new LoginDialog(act, dialogType);
            currentDialog.show();
        });
    }

    public static void closeLoginDialog(Action act) {
        closeCurrentDialog();
        UserActionResponse.getInstance().replyActionSuccess(act.action, act.getTag());
    }

    public static void closeCurrentDialog() {
        // Clearing the field before posting dismiss makes a second call find null and do nothing.
        LoginDialog dialog = currentDialog;
        currentDialog = null;
        if (dialog != null) {
            AppSDK.getInstance().getActContext().runOnUiThread(dialog::dismiss);
        }
    }
}
