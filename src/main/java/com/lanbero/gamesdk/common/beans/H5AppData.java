package com.lanbero.gamesdk.common.beans;

/**
 * The H5 app server's reply to a request for an SMS code.
 */
public class H5AppData extends HttpData<ResultData> {
}
