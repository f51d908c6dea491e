/*
 * Gson writes and reads these fields when the user is stored.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The logged-in user, stored under "userinfo".
 */
public class UserInfo {
    public String userId;
    public String token;
    public String mobile;
}
