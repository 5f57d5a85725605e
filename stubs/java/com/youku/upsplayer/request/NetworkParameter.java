/*
 * Replacement for the play-info client (stubs/): how the request is made.
 */
package com.youku.upsplayer.request;

public class NetworkParameter {
    public int connect_timeout;
    public int read_timeout;
    public String userAgent;
}
