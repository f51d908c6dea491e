/*
 * HttpRequest joins getHost and getApi with nothing between them.
 */
package com.lanbero.gamesdk.common.network.config;

public interface IRequestApi {
    /** The path of the request, with its query. */
    String getApi();
}
