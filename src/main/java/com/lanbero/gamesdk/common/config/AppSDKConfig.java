/*
 * Gson maps JSON keys to these field names exactly, so the key must read GameID.
 */
package com.lanbero.gamesdk.common.config;

/**
 * The shipped settings (lanbero_sdk_config.json), read by AppSDK at start.
 */
public class AppSDKConfig {
    public String GameID;
    /** Signs each user-center request; see Utils.signUrl. */
    public String appKey;
    public String userCenterHost;
    public String gameUrl;
    public LoginConfig login;
}
