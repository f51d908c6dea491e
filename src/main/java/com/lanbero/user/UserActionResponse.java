/*
 * Routes user and login actions from ActionCenter to UserLogin's static handlers or on to native
 * code, and turns native login replies into further logins or replies. The static flag
 * UserLogin.isLoginDialogShow chooses where a native result goes. While it is true, a returned
 * code is logged in through handleCodeLogin under the dialog action name, and QQ and WeChat errors
 * become toasts. While it is false, the direct QQ, WeChat or one-key request gets the reply. The
 * direct requests clear the flag before calling native, the native set-login-dialog-show replies
 * set it from their extra, and H5 replies are mostly handed back as the user_login_show_dialog_h5
 * reply.
 */
package com.lanbero.user;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class UserActionResponse extends ActionResponse{
    private Action currentAction = null;

    public UserActionResponse() throws ActionResponse.SingletonException {}

    /**
     * Binds the caller-facing request names and the native reply names to the same singleton, so
     * both kinds reach the handlers below.
     */
    @Override
    public void registerAction() {
        UserActionResponse instance = getInstance();
        ActionCenter.getInstance().addAction("user-visitorlogin",instance);
        ActionCenter.getInstance().addAction("user-tokenlogin",instance);
        ActionCenter.getInstance().addAction("user-codelogin",instance);
        ActionCenter.getInstance().addAction("send_verify_code",instance);
        ActionCenter.getInstance().addAction("user-logout",instance);
        ActionCenter.getInstance().addAction("user_login_show_dialog",instance);
        ActionCenter.getInstance().addAction("qq_login",instance);
        ActionCenter.getInstance().addAction("wx-getcode",instance);
        ActionCenter.getInstance().addAction("start_onekey_auth",instance);
        ActionCenter.getInstance().addAction("user-getuserinfo",instance);
        ActionCenter.getInstance().addAction("user-mobile-login",instance);
        ActionCenter.getInstance().addAction("user_login_show_dialog_h5",instance);
        ActionCenter.getInstance().addAction("close_login_dialog",instance);
        ActionCenter.getInstance().addAction("binding_phone_dialog", instance);


        ActionCenter.getInstance().addAction("native-reply-action-qq-login-code",instance);
        ActionCenter.getInstance().addAction("native-reply-action-qq-login-code-h5",instance);
        ActionCenter.getInstance().addAction("native-reply-wx-getcode",instance);
        ActionCenter.getInstance().addAction("native-reply-start-onekey-auth",instance);
        ActionCenter.getInstance().addAction("native-set-login-dialog-show",instance);
        ActionCenter.getInstance().addAction("native-set-login-dialog-show-h5",instance);
        ActionCenter.getInstance().addAction("native-user-visitorlogin",instance);
        ActionCenter.getInstance().addAction("native-start-onekey-auth-reply-h5",instance);
        ActionCenter.getInstance().addAction("native-reply-wx-getcode-h5",instance);
    }

    /**
     * Returns the shared instance from ActionResponse's class-keyed lookup, or null if that lookup
     * throws.
     */
    public static UserActionResponse getInstance() {
        try {
            return ActionResponse.getInstance(UserActionResponse.class);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public void onAction(Action act) {
        switch (act.action){
            case "user-getuserinfo":
                // Reads the stored user info under key userinfo and converts it to a map for the
                // reply; when nothing is stored, the caller gets error 10048 instead.
                UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
                if(userInfo!=null){
                    Map<String,Object> map = Utils.objectToMap(userInfo);
                    replyActionSuccess("user-getuserinfo", act.getTag(),map);
                }else {
                    replyActionError("user-getuserinfo",act.getTag(),10048,StrUtils.getString(10048));
                }
                break;

            case "user-visitorlogin":
                UserLogin.handleVisitorLogin(act);
                break;

            case "user-tokenlogin":
                UserLogin.handleTokenLogin(act);
                break;

            case "user-codelogin":
                UserLogin.handleCodeLogin(act);
                break;

            case "send_verify_code":
                UserLogin.handleSendVerifyCode(act);
                break;

            case "user-logout":
                UserLogin.handleLogout(act);
                break;

            case "user_login_show_dialog":
                // Logs the open-login event before showing the dialog, so every request routed to
                // this case, including the one-key fallback dispatched below, logs again.
                HTLogUtils.htlogOpenLogin(getInstance());
                UserLogin.handleShowLoginDialog(act);
                break;

            case "user_login_show_dialog_h5":
                UserLogin.handleShowLoginDialogH5(act);
                break;

            case "qq_login":
                // Clearing the flag makes the native reply answer qq_login directly instead of
                // continuing a dialog login; wx-getcode and start_onekey_auth below do the same.
                UserLogin.isLoginDialogShow = false;
                getInstance().replyActionToNative("native-req-action-qq-login-code",act.getTag(),act.extra);
                break;

            case "wx-getcode":
                UserLogin.isLoginDialogShow = false;
                getInstance().replyActionToNative("native-wx-getcode",act.getTag(),act.extra);
                break;

            //一键登录
            case "start_onekey_auth":
                UserLogin.isLoginDialogShow = false;
                getInstance().replyActionToNative("native-start-onekey-auth",act.getTag(),act.extra);
                break;

            case "user-mobile-login":
                // Mobile login reuses code login with tp set to app-mobile; a null extra goes
                // through untagged.
                if (act.extra != null){
                    act.extra.put("tp", "app-mobile");
                }
                UserLogin.handleCodeLogin(act);
                break;

            case "binding_phone_dialog":
                UserLogin.handleShowBindingDialogH5(act);
                break;

            case "close_login_dialog":
                UserLogin.closeLoginDialog(act);
                break;

            default:
                break;

        }

    }

    /**
     * Native replies do not carry the caller's action name, so each case uses isLoginDialogShow to
     * choose which name to answer or log in under, and keeps the reply's tag.
     */
    @Override
    public void onNativeAction(Action act) {
        switch (act.action){
            case "native-reply-action-qq-login-code":
                // On failure inside the dialog, the message is only shown as a toast; otherwise
                // qq_login gets an error reply.
                if(act.meta != null && act.meta.errCode != 0){
                    if (UserLogin.isLoginDialogShow) {

                        Utils.showToast(act.meta.errMsg);
                    }else {
                        replyActionError("qq_login",act.getTag(),act.meta.errCode,act.meta.errMsg);
                    }
                }else{
                    if (UserLogin.isLoginDialogShow) {
                        // On success, the returned extra is wrapped in a new Action named for the
                        // flow that asked, user_login_show_dialog or qq_login, so code login runs
                        // under that name.
                        UserLogin.handleCodeLogin(new Action("user_login_show_dialog",act.getTag(),act.extra));
                    }else {
                        UserLogin.handleCodeLogin(new Action("qq_login",act.getTag(),act.extra));
                    }
                }

                break;
            case "native-reply-action-qq-login-code-h5":
                // H5 replies skip the login here: the reply is renamed to the H5 dialog action,
                // the open dialog is closed, and the native extra goes back as its success
                // payload; the WeChat H5 reply below does the same.
                act.action = "user_login_show_dialog_h5";
                UserLogin.closeCurrentDialog();
                replyActionSuccess(act.action,act.tag,act.extra);
                break;

            case "native-reply-wx-getcode":
                if(act.meta != null && act.meta.errCode != 0){
                    if(act.meta.errCode != 0){
                        if (UserLogin.isLoginDialogShow) {
                            Utils.showToast(act.meta.errMsg);
                        }else {
                            replyActionError("wx-getcode",act.getTag(),act.meta.errCode,act.meta.errMsg);
                        }
                    }
                }else{
                    // On success the dialog flow logs in with the code, as the QQ reply does; a
                    // direct wx-getcode gets the code.
                    if (UserLogin.isLoginDialogShow) {
                        UserLogin.handleCodeLogin(new Action("user_login_show_dialog",act.getTag(),act.extra));
                    }else {
                        replyActionSuccess("wx-getcode",act.getTag(),act.extra);
                    }
                }

                break;
            case "native-reply-wx-getcode-h5":
                act.action = "user_login_show_dialog_h5";
                UserLogin.closeCurrentDialog();
                replyActionSuccess(act.action,act.tag,act.extra);
                break;

            case "native-reply-start-onekey-auth":
                // Inside the dialog, only codes 10029 and 10026 lead to the fallback; any other
                // error is just logged and no reply is sent.
                if(act.meta != null && act.meta.errCode != 0){
                    if (UserLogin.isLoginDialogShow) {
                        Log.d("TAG","act.meta.errCode="+act.meta.errCode);
                        // fall back to the mobile login dialog when one-key login is unavailable
                        if(act.meta.errCode == 10029 || act.meta.errCode == 10026){
                            // The fallback request carries the mobile dialog type, fromOnekey and
                            // three login-config flags; show-back is switched off in the config,
                            // then the map is dispatched as a new user_login_show_dialog action, a
                            // name this instance registered.
                            Map<String,Object> map = new HashMap<>();
                            map.put("dialogType", "app-one-key-mobile");
                            map.put("fromOnekey",true);
                            map.put("showOtherLogin", AppSDK.getInstance().getLoginConfig().isShowOtherLoginView());
                            map.put("agreeProtocol", AppSDK.getInstance().getLoginConfig().isAgreeChecked());
                            map.put("isHiddenClose",AppSDK.getInstance().getLoginConfig().isDialogHiddenClose());
                            AppSDK.getInstance().getLoginConfig().setShowBack(false);

                            ActionCenter.getInstance().dispatchActionToResponses(new Action("user_login_show_dialog",act.getTag(),map));
                        }
                    }else {
                        replyActionError("start_onekey_auth",act.getTag(),act.meta.errCode,act.meta.errMsg);
                    }
                }else {
                    // Success passes the extra to code login under the dialog name or
                    // start_onekey_auth, as for QQ.
                    if (UserLogin.isLoginDialogShow) {
                        UserLogin.handleCodeLogin(new Action("user_login_show_dialog",act.getTag(),act.extra));
                    }else {
                        UserLogin.handleCodeLogin(new Action("start_onekey_auth",act.getTag(),act.extra));
                    }

                }

                break;

            case "native-start-onekey-auth-reply-h5":

                Log.d("TAG","NATIVE_ACTION_ONEKEY_AUTH_REPLY_H5");
                // A null meta does nothing. Codes 0, 10030 and 10098 forward the whole reply, with
                // only its name changed, as the H5 dialog action.
                if(act.meta != null){
                    if(act.meta.errCode == 0 || act.meta.errCode == 10030 || act.meta.errCode == 10098){
                        Log.d("TAG","SEND TO NATIVE");
                        act.action = "user_login_show_dialog_h5";
                        replyAction(act);
                        return;
                    }
                    Log.d("TAG","NOT");
                    if (UserLogin.isLoginDialogShow) {
                        Log.d("TAG","act.meta.errCode="+act.meta.errCode);
                        if(act.meta.errCode == 10029 || act.meta.errCode == 10026){
                            // Same fallback as the non-H5 case, except that the map also sets
                            // showBack false and the request targets the H5 dialog.
                            Map<String,Object> map = new HashMap<>();
                            map.put("dialogType", "app-one-key-mobile");
                            map.put("fromOnekey",true);
                            map.put("showBack",false);
                            map.put("showOtherLogin", AppSDK.getInstance().getLoginConfig().isShowOtherLoginView());
                            map.put("agreeProtocol", AppSDK.getInstance().getLoginConfig().isAgreeChecked());
                            map.put("isHiddenClose",AppSDK.getInstance().getLoginConfig().isDialogHiddenClose());
                            AppSDK.getInstance().getLoginConfig().setShowBack(false);
                            ActionCenter.getInstance().dispatchActionToResponses(new Action("user_login_show_dialog_h5",act.getTag(),map));
                        }

                    }else {
                        replyActionError("start_onekey_auth",act.getTag(),act.meta.errCode,act.meta.errMsg);
                    }

                    return;
                }

                break;
            case "native-set-login-dialog-show-h5":
            // Both names set the shared flag from extra dialogShow; a missing or non-Boolean value
            // leaves the flag unchanged, and extra must be non-null because it is read without a
            // check.
            case "native-set-login-dialog-show":
                Object obj = act.extra.get("dialogShow");
                if(obj instanceof Boolean){
                    UserLogin.isLoginDialogShow = (boolean)obj;
                }
                break;

            case "native-user-visitorlogin":
                // A visitor login reported by native is handed to UserLogin.visitorLogin with the
                // whole Action.
                UserLogin.visitorLogin(act);
                break;

        }

    }
}
