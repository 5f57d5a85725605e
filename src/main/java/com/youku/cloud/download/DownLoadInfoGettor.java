/*
 * Gathers what a download needs in two chained requests. The first fetches custom info to check
 * whether the video is banned and how its password should be handled. The second fetches the video
 * info and posts the outcome to the main thread. A static helper also reads one saved record from
 * the "downinfo" store that DownLoadDelegate writes.
 */
package com.youku.cloud.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.cloud.base.PlayerCustomInfoManager;
import com.youku.cloud.base.RequestVideoParams;
import com.youku.cloud.base.VideoInfoGettor;
import com.youku.cloud.module.CustomInfo;
import com.youku.cloud.utils.IPlayerCustomCallback;
import com.youku.cloud.utils.SdkApplication;
import com.youku.download.DownLoadUtils;
import com.youku.download.InnerDownInfo;
import com.youku.upsplayer.IVideoInfoCallBack;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.util.AntiTheftChainUtUtil;

import java.util.List;

public class DownLoadInfoGettor {

    /**
     * Errors from the custom-info step all use code -108 and are delivered directly on the
     * callback's thread, not posted. The video-info request is made only when the video is not
     * banned.
     */
    public void getVideoDownLoadInfo(final RequestVideoParams params, final DownLoadInfoListener dListener) {
        final PlayerCustomInfoManager customInfoManager = new PlayerCustomInfoManager();
        customInfoManager.getPlayerCustomInfo(params.vid, new IPlayerCustomCallback() {

            @Override
            public void onSuccess(CustomInfo playerCustomInfo) {
                if (playerCustomInfo != null) {

                    if (1 == playerCustomInfo.getBan()) {
                        if (null != dListener) {
                            dListener.onError(-108, "视频无权限下载！");
                        }
                    } else {
                        // When the server reports passless as 0, any password supplied is dropped;
                        // for example, "p" is sent as "".
                        if (!TextUtils.isEmpty(params.password) && 0 == playerCustomInfo.getPassless()) {
                            params.password = "";
                        }

                        getVideoDownLoadUrl(params, dListener);

                    }

                } else {
                    if (null != dListener) {
                        dListener.onError(-108, "custom接口失败");
                    }
                }
            }

            @Override
            public void onFailed() {
                if (null != dListener) {
                    dListener.onError(-108, "custom接口失败");
                }
            }
        });

    }

    /**
     * Any ckey error is logged before the result is examined. Every outcome is posted to the main
     * Looper with code -100: missing info or status, a failed connection, a server error note, or
     * a paid video. Only an unpaid success calls onInfoGet.
     */
    private void getVideoDownLoadUrl(RequestVideoParams requestParams, final DownLoadInfoListener dListener) {
        VideoInfoGettor.getDownInfo(requestParams.vid, requestParams.password, new IVideoInfoCallBack() {
            @Override
            public void onGetVideoInfoResult(final VideoInfo videoInfo, final ConnectStat connectStat) {
                if (connectStat != null) {
                    if (connectStat.utMsg != null) {
                        if (connectStat.utMsg.isCkeyError) {
                            AntiTheftChainUtUtil.utlog(AntiTheftChainClientType.External,
                                    AntiTheftChainUtLogType.CKEYERROR, connectStat.utMsg);
                        }
                    }
                }
                if (videoInfo == null || connectStat == null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dListener.onError(-100, "连接失败");
                        }
                    });
                } else if (connectStat.connect_success) {
                    if (videoInfo.getError() != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dListener.onError(-100, videoInfo.getError().note);
                            }
                        });

                    } else {
                        if (videoInfo.getPay() != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dListener.onError(-100, "付费视频不允许下载");
                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dListener.onInfoGet(videoInfo, connectStat.utMsg);
                                }
                            });
                        }
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dListener.onError(-100, "连接失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the persisted list and returns the first record whose vid matches, or null if none
     * matches or nothing is saved.
     */
    public static InnerDownInfo getLocalDownloadInfo(String vid) {
        Object object = DownLoadUtils.get("downinfo", SdkApplication.getContext());
        if (object != null) {
            List<InnerDownInfo> innerDownInfos = (List<InnerDownInfo>) object;
            for (InnerDownInfo info : innerDownInfos) {
                if (info.getVid().equals(vid)) {
                    return info;
                }
            }
        }
        return null;
    }

}
