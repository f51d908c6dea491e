/*
 * Gson fills mobile from the data object of the reply.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The data of a reply to a request for an SMS code: the mobile it was sent to.
 */
public class ResultData {
    public String mobile;
}
