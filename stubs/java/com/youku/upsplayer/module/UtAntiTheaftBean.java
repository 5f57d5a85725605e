/*
 * Replacement for the play-info client (stubs/): what the anti-theft logs report of a request.
 */
package com.youku.upsplayer.module;

public class UtAntiTheaftBean {
    public String vid;
    public String ccode;
    public String ckey;
    public String clientTs;
    public String utid;
    public String psid;
    /** set when the service refused the ckey */
    public boolean isCkeyError;
}
