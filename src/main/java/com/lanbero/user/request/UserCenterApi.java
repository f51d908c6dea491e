/*
 * Builds the full request from the user-center host and the signed path; HttpRequest reads both on
 * its worker thread.
 */
package com.lanbero.user.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.Map;

/**
 * A user-center request: its path, signed with its params.
 */
public class UserCenterApi implements IRequestServer, IRequestApi {
    private final String path;
    private final Map<String, Object> map;

    public UserCenterApi(String path, Map<String, Object> map) {
        this.path = path;
        // The map is kept by reference, so the params are read when getApi signs them, not when
        // this object is built.
        this.map = map;
    }

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getUserCenterServer().getHost();
    }

    @Override
    public String getApi() {
        return Utils.signUrl(path, map);
    }
}
