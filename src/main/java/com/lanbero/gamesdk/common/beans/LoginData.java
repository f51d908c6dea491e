/*
 * Gson fills isNewUser together with the inherited user fields.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The data of a login reply: the user, and whether the server made it for this login.
 */
public class LoginData extends UserInfo {
    public boolean isNewUser;
}
