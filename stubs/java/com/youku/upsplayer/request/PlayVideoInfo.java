/*
 * Replacement for the play-info client (stubs/): the fields of a play-info request.
 * utid and brand come URL-encoded.
 */
package com.youku.upsplayer.request;

public class PlayVideoInfo {
    public String vid;
    public String client_ip;
    public String ccode;
    public String utid;
    public String password;
    public String client_ts;
    public String point;
    public String audiolang;
    public String client_id;
    public String media_type;
    public String mac;
    public String network;
    public String brand;
    public String os_ver;
    public String app_ver;
}
