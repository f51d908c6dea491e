/*
 * Holds the relative request paths for the anti-addiction config and heartbeat, the user-center
 * name check and the identity-card verification endpoints.
 */
package com.lanbero.realname.request;

public class UrlConst {

    public static final String PATH_ANTI_ADDICTION_URL = "/anti_addiction-server/api/v1/anti/config";
    public static final String PATH_REAL_NAME_HEART_BEAT = "/anti_addiction-server/api/v1/anti/ping";
    public static final String PATH_USERCENTER_CHECK_NAME = "/ucenter-app-server/api/v1/account/name/check";
    public static final String PATH_USERCENTER_IDCARD_VERIF = "/gc/publisherapp/identitycard";

}
