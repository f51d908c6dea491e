/*
 * Describes a phone-binding request whose host comes from the shared user-center server and whose
 * path is the v3 login route, signed with the caller's parameter map.
 */
package com.lanbero.user.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.Map;

public class BindingPhoneApi implements IRequestServer, IRequestApi {
    private Map<String, Object> map = null;

    public BindingPhoneApi(Map<String, Object> map){
        this.map = map;
    }

    @Override
    public String getHost() {
        // Looked up on every call rather than stored in this object.
        return RequestServerManager.getInstance().getUserCenterServer().getHost();
    }

    @Override
    public String getApi() {

        // Without a map there is nothing to sign, so no path is returned.
        if (map != null){
            return Utils.signUrl("/ucenter-app-server/api/v3/login",map);
        }

        return null;
    }


}
