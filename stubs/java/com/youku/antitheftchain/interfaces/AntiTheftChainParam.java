/*
 * Replacement for the anti-theft key library (stubs/): what a ckey is made from.
 */
package com.youku.antitheftchain.interfaces;

import android.content.Context;

public class AntiTheftChainParam {

    String vid;
    String ccode;
    String clientIP;
    String clientTs;
    String utid;
    int serverEnv;
    Context context;
    AntiTheftChainClientType clientType;

    public void setServerEnv(int serverEnv) {
        this.serverEnv = serverEnv;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setClientTs(String clientTs) {
        this.clientTs = clientTs;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUtid(String utid) {
        this.utid = utid;
    }

    public void setAntiTheftChainClientType(AntiTheftChainClientType clientType) {
        this.clientType = clientType;
    }
}
