/*
 * Callback contract for a video request: it receives the fetched video info with its connection
 * status, the custom info with an error code, and the ad info.
 */
package com.youku.cloud.base;

import com.youku.cloud.module.AdvInfo;
import com.youku.cloud.module.CustomInfo;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.VideoInfo;

public interface VideoRequestListener {
    public void onVideoInfo(VideoInfo videoInfo, ConnectStat connectStat, int errorCode, PlayerErrorInfo playerErrorInfo);

    public void onCustomInfo(CustomInfo customInfo, int errorCode, PlayerErrorInfo playerErrorInfo);

    public void onAdvInfo(AdvInfo advInfo);
}
