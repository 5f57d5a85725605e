package com.youku.cloud.download;

import com.youku.upsplayer.module.UtAntiTheaftBean;
import com.youku.upsplayer.module.VideoInfo;

/**
 * Result callback for a download-info request: the video info with its anti-theft log data, or an
 * error code and message.
 */
public interface DownLoadInfoListener {
    void onInfoGet(VideoInfo videoInfo, UtAntiTheaftBean utBean);

    void onError(int code, String msg);
}
