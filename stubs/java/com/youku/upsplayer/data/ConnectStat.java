/*
 * Replacement for the play-info client (stubs/): how the play-info request went.
 */
package com.youku.upsplayer.data;

import com.youku.upsplayer.module.UtAntiTheaftBean;

public class ConnectStat {
    /** true when the service answered 200 */
    public boolean connect_success;
    public int response_code;
    public UtAntiTheaftBean utMsg;
}
