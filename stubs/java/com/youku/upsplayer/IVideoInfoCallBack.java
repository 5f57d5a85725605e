/*
 * Replacement for the play-info client (stubs/): the answer to getUrlInfo, on its worker thread.
 */
package com.youku.upsplayer;

import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.VideoInfo;

public interface IVideoInfoCallBack {
    void onGetVideoInfoResult(VideoInfo videoInfo, ConnectStat connectStat);
}
