/*
 * HttpRequest reads the host on its worker thread for each request.
 */
package com.lanbero.gamesdk.common.network.config;

public interface IRequestServer {
    /** The scheme, host and port that the request goes to. */
    String getHost();
}
