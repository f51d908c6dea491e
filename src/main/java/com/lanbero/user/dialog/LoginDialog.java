/*
 * Shows a login dialog whose main panel is picked from a type string: an SMS phone form, a
 * phone-binding form, or a single WeChat, QQ or visitor button. It can also show a row of up to
 * four icons for other login types and an agreement checkbox. The constructor resolves the type,
 * onCreate sets the shell layout, and initView builds the inner panel and adds it to the frame.
 * Clicks go through three listeners; results leave as replies through UserActionResponse, as
 * Actions dispatched through ActionCenter, or as UserLogin HTTP calls whose success callbacks
 * dismiss the dialog. Listeners share the count field, which drives the SMS countdown, and
 * checkView's Boolean tag, which holds the agreement state.
 */
package com.lanbero.user.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.WebBrowser;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.beans.H5AppData;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.LoginData;
import com.lanbero.gamesdk.common.beans.ResultData;
import com.lanbero.gamesdk.common.config.LoginConfig;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.AgreementDialog;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.user.R;
import com.lanbero.user.UserActionResponse;
import com.lanbero.user.UserLogin;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Created per request with the Action that asked for it. Most routing decisions compare
 * currentAction.action against fixed action names to choose between H5 and native reply names.
 */
public class LoginDialog extends Dialog {
    private static final String TAG="Dialog";
    /**
     * Filled with item1..item4 in slot order only when the other-login row is shown;
     * initOtherLogin indexes it by position in the login order config.
     */
    private final ArrayList<ImageView> otherLoginItem = new ArrayList<>();
    private ImageView backImage = null,closeImg = null;
    private FrameLayout frameLayout = null;
    private ImageView item1 = null,item2 = null,item3=null,item4=null;
    private EditText phoneNumEdit,smsCode;
    private ImageView clearText;
    private TextView sendSmsCode,loginBtn;
    private ConstraintLayout agreement_layout = null;
    private ImageView checkView = null;
    private TextView userAgreement = null, privacyAgreement = null;
    private LinearLayout loginBtnLayout;
    /**
     * The requesting action. Its tag is echoed in every reply, and 0 is sent in its place where a
     * null check exists. sendSmsCode and the back-key handler read it without a check, so there it
     * must be non-null.
     */
    private Action currentAction = null;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that built the dialog. countDownRunnable reposts itself on it once a second.
     */
    private final Handler countDown = new Handler();
    /**
     * phoneNumLength mirrors the phone field's length and is set by NumberTextWatcher. count is
     * the number of seconds left before another SMS code may be requested; 0 means no countdown is
     * running.
     */
    private int phoneNumLength=0,count=0;
    private String dialogType;
    private View otherLayout=null,loginView=null;

    /**
     * dialogType must not be null, because equals is called on it directly.
     */
    public LoginDialog(Action act,String dialogType) {
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme);
        // "mobile-binding" is kept as is so that initView reaches smsBindingViewInit. Every other
        // type is mapped through LoginConfig first. initView builds a panel only for the six types
        // it matches; for any other value loginView stays null and the frame is left empty.
        if(dialogType.equals("mobile-binding")){
            this.dialogType = dialogType;
        }else{
            this.dialogType = LoginConfig.getLoginTypeFromConfig(dialogType);
        }

        currentAction = act;
    }

    /** Dismissing the dialog stops the SMS countdown; the dialog is not shown again. */
    @Override
    protected void onStop() {
        super.onStop();
        countDown.removeCallbacks(countDownRunnable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the dialog starts and sets how much the content behind the dialog is
        // dimmed.
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount=0.3f;
        window.setAttributes(wl);

    }

    /**
     * One countdown tick. With count 60 right after a send, the first post shows "59秒". The tick
     * that runs at count 1 drops it to 0, shows "0秒" and reposts. The next tick finds 0 and
     * restores the button from phoneNumLength: enabled only at exactly 11 characters, disabled
     * otherwise. Posting stops only here or in onStop.
     */
    private final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if(count>0){
                count--;
                countDown.postDelayed(countDownRunnable, 1000);
                // The button stays enabled while the countdown runs; a second click is ignored by
                // the count>0 check in sendSmsCode.
                sendSmsCode.setTextColor(Color.parseColor("#A2A2A2"));
                sendSmsCode.setText(count+"秒");
            } else {
                if(phoneNumLength == 11&&count==0){
                    sendSmsCode.setEnabled(true);
                    sendSmsCode.setText("获取");
                    sendSmsCode.setTextColor(Color.parseColor("#1996FF"));
                }else if(phoneNumLength <11){
                    sendSmsCode.setEnabled(false);
                    sendSmsCode.setTextColor(Color.parseColor("#CCCCCC"));
                }else {
                    sendSmsCode.setEnabled(false);
                    sendSmsCode.setTextColor(Color.parseColor("#A2A2A2"));
                }
            }
        }
    };

    /**
     * Handles clicks on the SMS form's clear, send-code and back controls. smsLoginViewInit wires
     * loginBtn to loginClickListener instead of this listener.
     */
    private final View.OnClickListener smsLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.clearText) {
                phoneNumEdit.setText("");

            } else if (v.getId() == R.id.sendSmsCode) {
                sendSmsCode();
            } else if (v.getId() == R.id.loginBtn) {
                smsCodeLogin();
            }else if (v.getId() == R.id.backImg) {
                HTLogUtils.htlogBackLogin(UserActionResponse.getInstance());
                // Dispatches the request for the one-key dialog before dismissing this one, so the
                // next dialog is requested while this one is still showing.
                showOnekeyLoginDlg();
                dismiss();
            }
        }
    };

    /**
     * Wired to each panel's main login button. The agreement gate runs first, and only a ticked
     * box lets btnLogin run.
     */
    private final View.OnClickListener loginClickListener = v -> {


        if (isAgreementUnchecked()) {
            // Pressing Agree only ticks the box; the user must press login again. Any other button
            // in the prompt leaves the state unchanged.
            AgreementDialog agree = new AgreementDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.Agree) {
                        setAgreeCheck(true);
                    }
                }
            });
            agree.show();
        } else {
            btnLogin(v);
        }

    };

    /**
     * Handles the shell controls: close, the four other-login icons, the checkbox and the two
     * agreement links. Each branch is chosen by view id.
     */
    private final View.OnClickListener listenerCallback = v -> {
        int id = v.getId();
        if (id == com.lanbero.gamesdk.common.R.id.closeImg) {
            Log.d(TAG, "closeImg");
            HTLogUtils.htlogCloseLogin(UserActionResponse.getInstance());
            dismiss();
        } else if (id == R.id.item1 || id == R.id.item2 || id == R.id.item3 || id == R.id.item4) {
            otherLoginSwitch(v);
        } else if (id == com.lanbero.gamesdk.common.R.id.checkView) {
            setCheckAgreement(v);
        } else if (id == com.lanbero.gamesdk.common.R.id.userAgreement) {
            showUserAgreement();
        } else if (id == com.lanbero.gamesdk.common.R.id.privacyAgreement) {
            showPrivacyAgreement();
        }

    };

    /**
     * Requests an SMS code through one of three endpoints chosen from currentAction.action. A
     * running countdown makes this a no-op.
     */
    private void sendSmsCode(){
        if(count>0) return;
        // Focus moves to the code field before the number is checked, so it moves even when the
        // number is rejected.
        smsCode.setFocusable(true);
        smsCode.requestFocus();
        String phoneNum = phoneNumEdit.getText().toString();
        // Only length and the leading "1" are checked, not that every character is a digit. For
        // example "13800000000" passes and "23800000000" shows the error toast.
        if(phoneNum.length()!= 11||!phoneNum.startsWith("1")){
            Utils.showToast("请输入正确的手机号码");
        }else {
            HashMap<String, Object> map = new HashMap<>();

            // Both H5 actions use the H5 app endpoint. Only here is success made to depend on
            // errCode 0 in the result meta.
            if(currentAction.action.equals("native-req-action-qq-login-code-h5")
            ||currentAction.action.equals("user_login_show_dialog_h5")
            ) {
                UserLogin.sendVerifyCodeH5App(phoneNum, new OnHttpListener<H5AppData>() {
                    @Override
                    public void onSucceed(H5AppData result) {
                        if(result!=null&&result.getMeta().getErrCode()==0){
                            Utils.showToast("验证码发送成功");
                            // The countdown length comes from LoginConfig. Posting runs the first
                            // tick at once, so a value of 60 first displays "59秒".
                            count = AppSDK.getInstance().getLoginConfig().getCountDownSMS();
                            countDown.post(countDownRunnable);
                            sendSmsCode.setTextColor(Color.parseColor("#A2A2A2"));
                        }else{
                            Utils.showToast("验证码发送失败");
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        Utils.showToast("验证码发送失败");
                    }
                });
            }else if(currentAction.action.equals("binding_phone_dialog")){
                map.put("gameId",AppSDK.getInstance().getAppSDKConfig().GameID);
                map.put("mobile",phoneNum);
                map.put("time",System.currentTimeMillis() / 1000);
                map.put("uniqueId",currentAction.extra.get("uniqueId"));
                UserLogin.sendVerifyCodeHaidao(map, new OnHttpListener<HttpData<ResultData>>() {
                    @Override
                    public void onSucceed(HttpData<ResultData> result) {
                        // In this branch and the default one, onSucceed starts the countdown
                        // without looking at the result contents.
                        Utils.showToast("验证码发送成功");
                        count = AppSDK.getInstance().getLoginConfig().getCountDownSMS();
                        countDown.post(countDownRunnable);
                        sendSmsCode.setTextColor(Color.parseColor("#A2A2A2"));
                    }
                    @Override
                    public void onFail(Exception e) {
                        Utils.showToast("验证码发送失败");
                    }
                });
            }  else {
                // The default path sends the number as accountNum and marks the code's purpose as
                // "login".
                map.put("accountNum", phoneNum);
                map.put("verifyCodeTp", "login");
                UserLogin.sendVerifyCode(map, new OnHttpListener<HttpData<ResultData>>() {
                    @Override
                    public void onSucceed(HttpData<ResultData> result) {
                        Utils.showToast("验证码发送成功");
                        count = AppSDK.getInstance().getLoginConfig().getCountDownSMS();
                        countDown.post(countDownRunnable);
                        sendSmsCode.setTextColor(Color.parseColor("#A2A2A2"));
                    }
                    @Override
                    public void onFail(Exception e) {
                        Utils.showToast("验证码发送失败");
                    }
                });
            }
        }
    }


    /**
     * Runs after the agreement gate and branches on the type string stored in the button's tag by
     * loginViewInit or smsLoginViewInit. An empty or missing tag does nothing.
     */
    private void btnLogin(View v) {
        String loginType = (String) v.getTag();
        if(loginType!=null&&loginType.length()>0) {
            // Both phone types use the SMS form. A "mobile-binding" tag, set by
            // smsBindingViewInit, goes to bindingPhone instead.
            if (loginType.equals("app-one-key-mobile")||loginType.equals("app-mobile")) {
                HTLogUtils.htlogSmsClick(UserActionResponse.getInstance());
                smsCodeLogin();
                Log.d(TAG,"smsCodeLogin");
            }else if(loginType.equals("app-we")){
                HTLogUtils.htlogWechatClick(UserActionResponse.getInstance());
                // The WeChat and QQ branches set UserLogin.isLoginDialogShow, reply to native
                // under the H5 or non-H5 action name, and then dismiss.
                UserLogin.isLoginDialogShow = true;
                if (currentAction != null) {
                    if(currentAction.action.equals("native-req-action-qq-login-code-h5")
                    ||currentAction.action.equals("user_login_show_dialog_h5")){
                        UserActionResponse.getInstance().replyActionToNative("native-wx-getcode-h5",currentAction.getTag(),null);
                    }else{
                        UserActionResponse.getInstance().replyActionToNative("native-wx-getcode",currentAction.getTag(),null);
                    }
                }else{
                    UserActionResponse.getInstance().replyActionToNative("native-wx-getcode",0,null);
                }
                dismiss();
            }else if(loginType.equals("app-qq")){
                HTLogUtils.htlogQqClick(UserActionResponse.getInstance());
                UserLogin.isLoginDialogShow = true;
                if (currentAction != null) {
                    if(currentAction.action.equals("native-req-action-qq-login-code-h5")
                    ||currentAction.action.equals("user_login_show_dialog_h5")){
                        UserActionResponse.getInstance().replyActionToNative("native-req-action-qq-login-code-h5",currentAction.getTag(),null);
                    }else{
                        UserActionResponse.getInstance().replyActionToNative("native-req-action-qq-login-code",currentAction.getTag(),null);
                    }
                }else{
                    UserActionResponse.getInstance().replyActionToNative("native-req-action-qq-login-code",0,null);
                }
                dismiss();
            }else if(loginType.equals("app-visitor")){
                HTLogUtils.htlogVisitorClick(UserActionResponse.getInstance());
                // Passes currentAction even when it is null. otherVisitorLogin checks for null
                // before calling visitorLogin.
                UserLogin.visitorLogin(currentAction);
                dismiss();
            }else if(loginType.equals("mobile-binding")){
                bindingPhone();
            }
        }
    }

    public boolean isAgreementUnchecked() {
        if (checkView != null) {
            // True means the box is not ticked, so callers show the agreement prompt. The tag is
            // read as a boolean and must already hold one, which initView and smsBindingViewInit
            // ensure. With no checkView it reports "not ticked".
            return !((boolean) checkView.getTag());
        }
        return true;
    }

    /**
     * Keeps three things in step: the tag read by isAgreementUnchecked, the checkbox image, and
     * the shared LoginConfig flag. That flag seeds the box in the next dialog's initView and is
     * passed on as agreeProtocol by showOnekeyLoginDlg.
     */
    public void setAgreeCheck(boolean isChecked) {
        if (checkView != null) {
            checkView.setTag(isChecked);
            if (isChecked) {
                checkView.setImageResource(com.lanbero.user.R.drawable.btn_checked);
            } else {
                checkView.setImageResource(com.lanbero.user.R.drawable.btn_uncheck);
            }
            AppSDK.getInstance().getLoginConfig().setAgreeChecked(isChecked);

        }
    }

    /**
     * Checks run in this order: empty number, number format, empty code, then a code of exactly 4
     * characters. The first check that fails shows its toast and stops.
     */
    private void smsCodeLogin(){
        String phoneNum = phoneNumEdit.getText().toString();
        String smsCodeNum = smsCode.getText().toString();
        if(phoneNum.length()==0){
            Utils.showToast("请输入手机号");
        } else if(phoneNum.length()!= 11||!phoneNum.startsWith("1")){
            Utils.showToast("手机号格式错误");
        }else {
            if (!phoneNum.startsWith("1")) return;
            if (smsCodeNum.length() == 0) {
                Utils.showToast("请输入短信验证码");
                return;
            }
            // For the H5 dialog no request is made here. The number and code go back to the H5
            // caller as a success reply tagged "app-mobile", and this path leaves the dialog open.
            if (currentAction != null&& currentAction.action.equals("user_login_show_dialog_h5")) {
                if (smsCodeNum.length() != 4) {
                    Utils.showToast("验证码位数错误");
                    return;
                }
                Log.d(TAG, "currentAction =" + currentAction.action);
                HashMap<String, Object> loginInfo = new HashMap<>();
                loginInfo.put("tp", "app-mobile");
                loginInfo.put("phoneNumber", phoneNum);
                loginInfo.put("smsCode", smsCodeNum);
                UserActionResponse.getInstance().replyActionSuccess("user_login_show_dialog_h5", currentAction.getTag(), loginInfo);
            }else{
                if (smsCodeNum.length() != 4) {
                    Utils.showToast("验证码位数错误");
                    return;
                }
                HTLogUtils.htlogSmsClick(UserActionResponse.getInstance());
                HashMap<String, Object> loginInfo = new HashMap<>();
                loginInfo.put("mobile", phoneNum);
                loginInfo.put("smsCode", smsCodeNum);
                loginInfo.put("tp", "app-mobile");
                // The native path logs in over HTTP. Only a result with errCode 0 and non-null
                // data logs the success, passes the login on and dismisses the dialog.
                UserLogin.codeLogin(loginInfo, new OnHttpListener<HttpData<LoginData>>() {
                    @Override
                    public void onSucceed(HttpData<LoginData> result) {
                        if (result != null) {
                            if (result.getMeta() != null && result.getMeta().getErrCode() == 0) {
                                LoginData data = result.getData();
                                if (data != null) {
                                    HTLogUtils.htlogLoginSuccess("mobile", data.isNewUser,UserActionResponse.getInstance());
                                    // The login is handed on under a new Action named
                                    // "user_login_show_dialog" that keeps the original tag and
                                    // extra.
                                    UserLogin.onUserLogin(new Action("user_login_show_dialog", currentAction.getTag(), currentAction.extra), result.getData());
                                    dismiss();
                                }
                            } else {
                                // Other errCodes show the server message when one exists. A null
                                // result, or errCode 0 with null data, does nothing visible.
                                if (result.getMeta() != null && result.getMeta().getMessage() != null) {
                                    Utils.showToast(result.getMeta().getMessage());
                                }
                            }

                        }
                    }
                    @Override
                    public void onFail(Exception e) {
                        HTLogUtils.htlogLoginFail("mobile",null,UserActionResponse.getInstance());
                        Utils.showToast("手机登录失败");
                    }
                });
            }
        }
    }

    /**
     * Uses the same checks as smsCodeLogin. For "binding_phone_dialog" the number and code are
     * returned as a success reply named "user_login_show_dialog_h5" without a "tp" key.
     */
    private void bindingPhone(){

        String phoneNum = phoneNumEdit.getText().toString();
        String smsCodeNum = smsCode.getText().toString();
        if(phoneNum.length()==0){
            Utils.showToast("请输入手机号");
        } else if(phoneNum.length()!= 11||!phoneNum.startsWith("1")){
            Utils.showToast("手机号格式错误");
        }else {
            if (!phoneNum.startsWith("1")) return;
            if (smsCodeNum.length() == 0) {
                Utils.showToast("请输入短信验证码");
                return;
            }
            if (currentAction != null&& (currentAction.action.equals("binding_phone_dialog"))
            ) {
                if (smsCodeNum.length() != 4) {
                    Utils.showToast("验证码位数错误");
                    return;
                }
                Log.d(TAG, "currentAction =" + currentAction.action);
                HashMap<String, Object> loginInfo = new HashMap<>();
                loginInfo.put("phoneNumber", phoneNum);
                loginInfo.put("smsCode", smsCodeNum);
                UserActionResponse.getInstance().replyActionSuccess("user_login_show_dialog_h5", currentAction.getTag(), loginInfo);
            }else{
                if (smsCodeNum.length() != 4) {
                    Utils.showToast("验证码位数错误");
                    return;
                }
                HashMap<String, Object> loginInfo = new HashMap<>();
                loginInfo.put("mobile", phoneNum);
                loginInfo.put("smsCode", smsCodeNum);

                // Other actions bind through the HTTP API. Only errCode 0 with data present
                // reports binding success and dismisses; other errCodes show the server message
                // when present.
                UserLogin.bindingPhoneApi(loginInfo, new OnHttpListener<HttpData<LoginData>>() {
                    @Override
                    public void onSucceed(HttpData<LoginData> result) {
                        if (result != null) {
                            if (result.getMeta() != null && result.getMeta().getErrCode() == 0) {
                                LoginData data = result.getData();
                                if (data != null) {
                                    UserLogin.bindingSuccess(currentAction);
                                    dismiss();
                                }
                            } else {
                                if (result.getMeta() != null && result.getMeta().getMessage() != null) {
                                    Utils.showToast(result.getMeta().getMessage());
                                }
                            }

                        }
                    }
                    @Override
                    public void onFail(Exception e) {
                        Utils.showToast("绑定手机号失败");
                    }
                });
            }
        }
    }


    /**
     * Keeps phoneNumLength and the send and clear buttons in step with the phone field after every
     * edit.
     */
    private class NumberTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            phoneNumLength = phoneNumEdit.getText().length();
            Log.d(TAG, "TextLength=" + phoneNumLength);
            // An edit during a countdown disables the button. The countdown's last tick enables it
            // again if the length is then 11.
            if(phoneNumLength == 11&&count==0){
                sendSmsCode.setEnabled(true);
                sendSmsCode.setText("获取");
                sendSmsCode.setTextColor(Color.parseColor("#1996FF"));
            } else{
                sendSmsCode.setEnabled(false);
                sendSmsCode.setTextColor(Color.parseColor("#CCCCCC"));
            }

            // The clear control is shown only while the field holds text.
            if(phoneNumLength == 0){
                clearText.setVisibility(View.GONE);
            }else{
                clearText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The tag was set from the login order config by initOtherLogin. A type outside these four
     * does nothing.
     */
    private void otherLoginSwitch(View v){
            String type = (String) v.getTag();
        Log.d(TAG,"TagType="+type);
            if(type.equals("app-visitor")){
                otherVisitorLogin();
            }else if(type.equals("app-qq")){
                otherQQLogin();
            }else if(type.equals("app-we")){
                otherWechatLogin();
            }else if(type.equals("app-one-key-mobile")){
                otherOnekeyLogin();
            }
    }

    /**
     * Applies the same agreement gate as loginClickListener before switching to the one-key
     * dialog.
     */
    private void otherOnekeyLogin(){
        if (isAgreementUnchecked()) {
            AgreementDialog agree = new AgreementDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.Agree) {
                        setAgreeCheck(true);
                    }
                }
            });
            agree.show();
        } else {
            UserLogin.isLoginDialogShow = true;
            showOnekeyLoginDlg();
            dismiss();
        }
    }

    /**
     * Requests the one-key phone dialog by dispatching an Action. Its options are copied from the
     * current LoginConfig flags, and isFromOnekey is always false.
     */
    private void showOnekeyLoginDlg(){

        HashMap<String, Object> loginInfo = new HashMap<>();
        loginInfo.put("dialogType","app-one-key-mobile");
        loginInfo.put("showOtherLogin", AppSDK.getInstance().getLoginConfig().isShowOtherLoginView());
        loginInfo.put("agreeProtocol", AppSDK.getInstance().getLoginConfig().isAgreeChecked());
        loginInfo.put("isHiddenClose", AppSDK.getInstance().getLoginConfig().isDialogHiddenClose());
        loginInfo.put("isFromOnekey", false);
        Action action;
        // H5 callers get the H5 dialog action name. The original tag is kept, or 0 is used when
        // there is no current action.
        if(currentAction != null){
            if(currentAction.action.equals("native-req-action-qq-login-code-h5")
                    ||currentAction.action.equals("user_login_show_dialog_h5")){
                action=new Action("user_login_show_dialog_h5", currentAction.getTag(), loginInfo);
            }else{
                action=new Action("user_login_show_dialog", currentAction.getTag(), loginInfo);
            }
        }else{
            action=new Action("user_login_show_dialog", 0, loginInfo);
        }
        ActionCenter.getInstance().dispatchActionToResponses(action);
    }

    /**
     * Applies the same agreement gate as loginClickListener, then logs the WeChat click and sets
     * isLoginDialogShow before replying.
     */
    private void otherWechatLogin(){
        if (isAgreementUnchecked()) {
            AgreementDialog agree = new AgreementDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.Agree) {
                        setAgreeCheck(true);
                    }
                }
            });
            agree.show();
        } else {

            HTLogUtils.htlogWechatClick(UserActionResponse.getInstance());
            UserLogin.isLoginDialogShow = true;
            if (currentAction != null) {
                // The H5 WeChat variant is chosen for the same H5 actions as in btnLogin.
                // Unlike btnLogin, this path does not dismiss the dialog.
                if(currentAction.action.equals("native-req-action-qq-login-code-h5")
                        ||currentAction.action.equals("user_login_show_dialog_h5")){
                    UserActionResponse.getInstance().replyActionToNative("native-wx-getcode-h5",currentAction.getTag(),null);
                }else{
                    UserActionResponse.getInstance().replyActionToNative("native-wx-getcode",currentAction.getTag(),null);
                }
            }else{
                UserActionResponse.getInstance().replyActionToNative("native-wx-getcode",0,null);
            }
        }
    }

    /**
     * Applies the same agreement gate. Unlike btnLogin's QQ branch, this path does not dismiss the
     * dialog.
     */
    private void otherQQLogin(){
        if (isAgreementUnchecked()) {
            AgreementDialog agree = new AgreementDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.Agree) {
                        setAgreeCheck(true);
                    }
                }
            });
            agree.show();
        } else {
            HTLogUtils.htlogQqClick(UserActionResponse.getInstance());
            UserLogin.isLoginDialogShow = true;
            if (currentAction != null) {
                // The H5 QQ reply is chosen for the same H5 actions as in btnLogin.
                if(currentAction.action.equals("native-req-action-qq-login-code-h5")
                        ||currentAction.action.equals("user_login_show_dialog_h5")){
                    UserActionResponse.getInstance().replyActionToNative("native-req-action-qq-login-code-h5",currentAction.getTag(),null);
                }else{
                    UserActionResponse.getInstance().replyActionToNative("native-req-action-qq-login-code",currentAction.getTag(),null);
                }
            }else{
                UserActionResponse.getInstance().replyActionToNative("native-req-action-qq-login-code",0,null);
            }
        }
    }

    /**
     * After the agreement gate, the dialog is dismissed whether or not visitorLogin was called.
     */
    private void otherVisitorLogin(){
        if (isAgreementUnchecked()) {
            AgreementDialog agree = new AgreementDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.Agree) {
                        setAgreeCheck(true);
                    }
                }
            });
            agree.show();
        } else {
            HTLogUtils.htlogVisitorClick(UserActionResponse.getInstance());
            if(currentAction!=null) {
                UserLogin.visitorLogin(currentAction);
            }
            dismiss();
        }
    }

    /**
     * Opens the WebBrowser activity from the SDK's stored context, passing the configured
     * privacy-agreement URL under the "url" extra.
     */
    private void showPrivacyAgreement(){
        Log.d(TAG,"privacyAgreement");
        Intent intentPrivacyAgreement = new Intent(AppSDK.getInstance().getActContext(), WebBrowser.class);
        intentPrivacyAgreement.putExtra("url", AppSDK.getInstance().getLoginConfig().getPrivacyAgreementUrl());
        AppSDK.getInstance().getActContext().startActivity(intentPrivacyAgreement);
    }

    /**
     * Works like showPrivacyAgreement but passes the user-agreement URL.
     */
    private void showUserAgreement() {
        Intent intentUserAgreement = new Intent(AppSDK.getInstance().getActContext(), WebBrowser.class);
        intentUserAgreement.putExtra("url", AppSDK.getInstance().getLoginConfig().getUserAgreementUrl());
        AppSDK.getInstance().getActContext().startActivity(intentUserAgreement);
        Log.d(TAG,"userAgreement");
    }

    /**
     * Flips the stored state. A tag that is not a Boolean makes the click do nothing.
     */
    private void setCheckAgreement(View v) {
        Object tag = v.getTag();
        if (tag instanceof Boolean) {
            setAgreeCheck(!(Boolean) tag);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initView, because initView looks up the layout's views with
        // findViewById.
        setContentView(com.lanbero.user.R.layout.login_dialog);
        initView();
        setCanceledOnTouchOutside(false);
        // Returning false lets the default back handling run as well. That handling cancels the
        // dialog only when initView left it cancelable.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // No check on the event action is made, so the down event and the up event of one
                // press are each counted.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    backEventCount++;
                    Log.d(TAG, "Send Action back");
                    Log.d(TAG, "event.getRepeatCount()=" + event.getRepeatCount());

                    // The count resets after each reply. Events alternate 1, then 2 (reply sent,
                    // reset to 0), then 1 again. currentAction must be non-null here.
                    if (backEventCount > 1) {
                        UserActionResponse.getInstance().replyActionErrorToNative("native-start-onekey-auth-reply-h5",currentAction.getTag(),
                                10098, StrUtils.getString(10098));
                        backEventCount = 0;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Instance state for the back-key listener in onCreate.
     */
    int backEventCount=0;
    private void initView() {
        // The countdown and the icon list are reset here so that the text watcher and
        // initOtherLogin start from a clean state.
        count = 0;
        otherLoginItem.clear();
        backImage = findViewById(com.lanbero.gamesdk.common.R.id.backImg);
        backImage.setVisibility(View.INVISIBLE);

        closeImg = findViewById(com.lanbero.gamesdk.common.R.id.closeImg);
        closeImg.setOnClickListener(listenerCallback);
        // Hiding the close icon also makes the dialog non-cancelable, so back presses no longer
        // dismiss it.
        if (AppSDK.getInstance().getLoginConfig().isDialogHiddenClose()) {
            closeImg.setVisibility(View.GONE);
            setCancelable(false);
        } else {
            closeImg.setVisibility(View.VISIBLE);
            setCancelable(true);
        }
        frameLayout = findViewById(R.id.frameLayout);
        otherLayout = findViewById(R.id.otherLogin);
        // The icons start GONE, and initOtherLogin shows only the slots it fills. When the row is
        // hidden the list stays empty and initOtherLogin is not called.
        if (AppSDK.getInstance().getLoginConfig().isShowOtherLoginView()) {
            otherLayout.setVisibility(View.VISIBLE);
            item1 = findViewById(com.lanbero.gamesdk.common.R.id.item1);
            item1.setOnClickListener(listenerCallback);
            item1.setVisibility(View.GONE);
            item2 = findViewById(com.lanbero.gamesdk.common.R.id.item2);
            item2.setOnClickListener(listenerCallback);
            item2.setVisibility(View.GONE);
            item3 = findViewById(com.lanbero.gamesdk.common.R.id.item3);
            item3.setOnClickListener(listenerCallback);
            item3.setVisibility(View.GONE);
            item4 = findViewById(com.lanbero.gamesdk.common.R.id.item4);
            item4.setOnClickListener(listenerCallback);
            item4.setVisibility(View.GONE);
            otherLoginItem.add(item1);
            otherLoginItem.add(item2);
            otherLoginItem.add(item3);
            otherLoginItem.add(item4);
            initOtherLogin(dialogType);
        } else {
            otherLayout.setVisibility(View.GONE);
        }

        agreement_layout = findViewById(com.lanbero.gamesdk.common.R.id.agreement_layout);
        if (AppSDK.getInstance().getLoginConfig().isShowAgreement()) {
            agreement_layout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the space of the agreement row in the layout, whereas GONE would
            // remove it.
            agreement_layout.setVisibility(View.INVISIBLE);
        }
        // Storing a Boolean tag before anything reads it keeps the boolean cast in
        // isAgreementUnchecked and the instanceof test in setCheckAgreement working.
        checkView = findViewById(com.lanbero.gamesdk.common.R.id.checkView);
        checkView.setTag(AppSDK.getInstance().getLoginConfig().isAgreeChecked());
        setAgreeCheck(AppSDK.getInstance().getLoginConfig().isAgreeChecked());
        checkView.setOnClickListener(listenerCallback);

        userAgreement = findViewById(com.lanbero.gamesdk.common.R.id.userAgreement);
        userAgreement.setText("《用户协议》");
        userAgreement.setOnClickListener(listenerCallback);
        privacyAgreement = findViewById(com.lanbero.gamesdk.common.R.id.privacyAgreement);
        privacyAgreement.setText("《隐私条款》");
        privacyAgreement.setOnClickListener(listenerCallback);

        if(dialogType.equals("app-one-key-mobile")){
            smsLoginViewInit("app-one-key-mobile");
        }else if(dialogType.equals("app-mobile")){
            // Writes showBack=false into the shared config before smsLoginViewInit reads it, so
            // the back arrow is hidden here and stays off in later dialogs that use the same
            // config.
            AppSDK.getInstance().getLoginConfig().setShowBack(false);
            smsLoginViewInit("app-mobile");
        }else if(dialogType.equals("app-we")){
            loginViewInit(R.layout.wechat_layout,"app-we");
        }else if(dialogType.equals("app-qq")){
            loginViewInit(R.layout.qq_layout,"app-qq");
        }else if(dialogType.equals("app-visitor")){
            loginViewInit(R.layout.vistor_layout,"app-visitor");
        }else if(dialogType.equals("mobile-binding")){
            smsBindingViewInit();
        }
        // Runs last, after one of the branches above may have set loginView.
        addLoginViewToDialog();
    }

    private void addLoginViewToDialog(){
       // loginView is null when dialogType matched none of initView's branches.
       if(loginView!=null) {
           FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                   ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

           loginView.setLayoutParams(params);
           frameLayout.addView(loginView);
       }
    }

    private void loginViewInit(int viewType,String dialogType) {
        // The button is a layout whose tag carries the type, so btnLogin can branch on it after
        // the agreement gate.
        loginView = View.inflate(getContext(), viewType,null);
        loginBtnLayout = loginView.findViewById(R.id.loginBtn);
        loginBtnLayout.setTag(dialogType);
        loginBtnLayout.setOnClickListener(loginClickListener);
    }

    private void smsLoginViewInit(String dialogType) {

        // Each call inflates a new phone form and replaces the field references used by the
        // listeners and the countdown.
        loginView = View.inflate(getContext(), com.lanbero.gamesdk.common.R.layout.phone_number_layout,null);

        if (AppSDK.getInstance().getLoginConfig().isShowBack()) {
            backImage.setVisibility(View.VISIBLE);
        } else {
            backImage.setVisibility(View.INVISIBLE);
        }
        backImage.setOnClickListener(smsLoginClickListener);
        phoneNumEdit = loginView.findViewById(R.id.phoneNumEdit);
        phoneNumLength = 0;
        smsCode = loginView.findViewById(R.id.smsCode);
        clearText = loginView.findViewById(R.id.clearText);
        clearText.setVisibility(View.GONE);
        sendSmsCode = loginView.findViewById(R.id.sendSmsCode);
        loginBtn = loginView.findViewById(R.id.loginBtn);
        loginBtn.setTag(dialogType);
        clearText.setOnClickListener(smsLoginClickListener);
        sendSmsCode.setOnClickListener(smsLoginClickListener);
        sendSmsCode.setText("获取");
        sendSmsCode.setTextColor(Color.parseColor("#A2A2A2"));
        // The send button starts disabled. The text watcher enables it once the field holds
        // exactly 11 characters.
        sendSmsCode.setEnabled(false);
        loginBtn.setOnClickListener(loginClickListener);
        phoneNumEdit.addTextChangedListener(new NumberTextWatcher());
    }

    private void smsBindingViewInit() {
        // Reuses the SMS form with the "mobile-binding" tag, so the login button reaches
        // bindingPhone through btnLogin.
        smsLoginViewInit("mobile-binding");
        backImage.setVisibility(View.GONE);
        // Sets the tag directly instead of calling setAgreeCheck. isAgreementUnchecked then
        // reports false, so binding never shows the agreement prompt, and the shared LoginConfig agree
        // flag is left alone.
        checkView.setTag(true);
        // Only the close icon is hidden here; whether back presses dismiss the dialog still
        // follows setCancelable in initView.
        closeImg.setVisibility(View.GONE);
        agreement_layout.setVisibility(View.INVISIBLE);
        otherLayout.setVisibility(View.GONE);
        agreement_layout.setClickable(false);
        loginBtn.setText("绑定手机号");
    }


    /**
     * Slot i matches entry i of the login order config, and the entry equal to currentType is
     * skipped. With order [one-key, we, qq, visitor] and currentType "app-we", slots 0, 2 and 3
     * show and slot 1 stays GONE. The config must have no more entries than the four slots.
     */
    private void initOtherLogin(String currentType){
        LoginConfig config = AppSDK.getInstance().getLoginConfig();
        if(config!=null) {
            ArrayList<String> data = config.getLoginOrderConfig();
            for (int i = 0; i < data.size(); i++) {
                String type = data.get(i);
                if (!type.equals(currentType)) {
                    ImageView item = otherLoginItem.get(i);
                    item.setVisibility(View.VISIBLE);
                    // The tag is what otherLoginSwitch reads on click. An unknown type still gets
                    // its tag but keeps the layout's default image.
                    item.setTag(type);
                    switch (type) {
                        case "app-visitor":
                            item.setImageResource(com.lanbero.gamesdk.common.R.drawable.vistor_logo);
                            break;
                        case "app-qq":
                            item.setImageResource(com.lanbero.gamesdk.common.R.drawable.qq_logo);
                            break;
                        case "app-we":
                            item.setImageResource(com.lanbero.gamesdk.common.R.drawable.wechat_logo);
                            break;
                        case "app-one-key-mobile":
                            item.setImageResource(com.lanbero.gamesdk.common.R.drawable.phone);
                            break;
                    }
                    item.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        }
    }

}
