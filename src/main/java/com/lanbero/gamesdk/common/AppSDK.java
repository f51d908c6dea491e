/*
 * Holds the process-wide activity and settings that the rest of the SDK reads through getInstance.
 * init must run first: until then getActContext and getAppSDKConfig return null and getLoginConfig
 * throws.
 */
package com.lanbero.gamesdk.common;

import android.app.Activity;

import com.google.gson.Gson;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.config.LoginConfig;
import com.lanbero.share.ShareActionResponse;
import com.lanbero.user.UserActionResponse;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's entry: the running activity, the shipped settings and the registered responses.
 */
public class AppSDK {
    private static final AppSDK instance = new AppSDK();
    private Activity actContext;
    private AppSDKConfig config;

    public static AppSDK getInstance() {
        return instance;
    }

    /** Called by the app's activity at start: reads the settings and registers the responses. */
    public void init(Activity act) {
        actContext = act;
        // The settings sit at the root of the classpath. A missing file makes InputStreamReader
        // fail on the null stream; that failure, or a Gson parse error, is rethrown as
        // IllegalStateException before any response is registered.
        try (Reader reader = new InputStreamReader(
                AppSDK.class.getResourceAsStream("/lanbero_sdk_config.json"), StandardCharsets.UTF_8)) {
            config = new Gson().fromJson(reader, AppSDKConfig.class);
        } catch (Exception e) {
            throw new IllegalStateException("lanbero_sdk_config.json cannot be read", e);
        }
        UserActionResponse.getInstance().registerAction();
        ShareActionResponse.getInstance().registerAction();
    }

    public Activity getActContext() {
        return actContext;
    }

    public AppSDKConfig getAppSDKConfig() {
        return config;
    }

    public LoginConfig getLoginConfig() {
        return config.login;
    }
}
