/*
 * Hands out IRequestServer views over the settings instead of copying the hosts.
 */
package com.lanbero.gamesdk.common.request;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.network.config.IRequestServer;

/**
 * The servers that the SDK's requests go to, their hosts from the settings.
 */
public class RequestServerManager {
    private static final RequestServerManager instance = new RequestServerManager();

    public static RequestServerManager getInstance() {
        return instance;
    }

    public IRequestServer getUserCenterServer() {
        // The lambda reads the host at each call, so AppSDK.init must have run before a request is
        // sent.
        return () -> AppSDK.getInstance().getAppSDKConfig().userCenterHost;
    }
}
