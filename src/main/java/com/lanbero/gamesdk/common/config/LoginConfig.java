/*
 * Gson fills the private fields from the "login" object of the settings, and the single instance
 * lives in AppSDKConfig. Only the four dialog flags have setters. UserLogin changes them on each
 * show-dialog request, and each change persists on the shared instance for later dialogs.
 */
package com.lanbero.gamesdk.common.config;

import com.lanbero.gamesdk.common.AppSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The login dialog's options: defaults from the settings, changed by each show-dialog request.
 */
public class LoginConfig {
    private static final List<String> LOGIN_TYPES =
            Arrays.asList("app-one-key-mobile", "app-mobile", "app-we", "app-qq", "app-visitor");

    private ArrayList<String> loginOrderConfig;
    private int countDownSMS;
    private String userAgreementUrl;
    private String privacyAgreementUrl;
    private boolean showOtherLoginView;
    private boolean showAgreement;
    private boolean agreeChecked;
    private boolean dialogHiddenClose;
    private boolean showBack;

    /** A known login type stays; any other opens the first type of the login order. */
    public static String getLoginTypeFromConfig(String type) {
        // Null or empty input is not in the list and takes the fallback. For example, "app-qq" is
        // returned as is, while "" with a login order starting at "app-one-key-mobile" returns
        // "app-one-key-mobile".
        if (LOGIN_TYPES.contains(type)) {
            return type;
        }
        // Reads the SDK's instance rather than an argument. The login order must be non-empty,
        // since get(0) throws on an empty list.
        return AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().get(0);
    }

    public ArrayList<String> getLoginOrderConfig() {
        return loginOrderConfig;
    }

    public int getCountDownSMS() {
        return countDownSMS;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public String getPrivacyAgreementUrl() {
        return privacyAgreementUrl;
    }

    public boolean isShowOtherLoginView() {
        return showOtherLoginView;
    }

    public void setShowOtherLoginView(boolean showOtherLoginView) {
        this.showOtherLoginView = showOtherLoginView;
    }

    public boolean isShowAgreement() {
        return showAgreement;
    }

    public boolean isAgreeChecked() {
        return agreeChecked;
    }

    public void setAgreeChecked(boolean agreeChecked) {
        this.agreeChecked = agreeChecked;
    }

    public boolean isDialogHiddenClose() {
        return dialogHiddenClose;
    }

    public void setDialogHiddenClose(boolean dialogHiddenClose) {
        this.dialogHiddenClose = dialogHiddenClose;
    }

    public boolean isShowBack() {
        return showBack;
    }

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }
}
