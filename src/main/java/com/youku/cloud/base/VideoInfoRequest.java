package com.youku.cloud.base;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youku.cloud.module.AdvInfo;
import com.youku.cloud.module.CustomInfo;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.module.VideoInfo;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.utils.IPlayerCustomCallback;
import com.youku.cloud.utils.ParseDataListener;
import com.youku.upsplayer.IVideoInfoCallBack;
import com.youku.upsplayer.data.ConnectStat;

/**
 * Runs the request chain for one video: custom info (ban flag, atm, token, passless), then video
 * info, then pre-roll ads. Each stage is reported to the VideoRequestListener. The caller fills
 * vid, password, videoDefinition and passless and sets the listener before calling requestVideo.
 * atm is copied from the custom response and later used for the ad request.
 */
public class VideoInfoRequest {

    public String vid;
    public String password;
    public VideoDefinition videoDefinition;
    private VVTrack vvTrack;
    public String url;
    public String atm;
    public String token;
    public String path;
    public String dataSource;
    /**
     * When true and the custom response reports passless 0, the password is cleared before the
     * video info request.
     */
    public boolean passless = false;
    public long checkStartTime;
    private VideoRequestListener videoRequestListener;
    public VideoInfo videoInfo;

    public void requestVideo() {
        requestCustom(vid);
    }

    private void requestCustom(String vid) {
        PlayerCustomInfoManager playerCustomInfoManager = new PlayerCustomInfoManager();
        playerCustomInfoManager.getPlayerCustomInfo(vid, new IPlayerCustomCallback() {

            @Override
            public void onSuccess(CustomInfo obj) {
                // With no listener set, custom results are dropped and the chain stops here.
                if (videoRequestListener == null)
                    return;
                if (obj != null) {
                    // A ban value of 1 reports 3002 and ends the chain; video info is never
                    // requested.
                    if (1 == obj.getBan()) {
                        //没权限
                        videoRequestListener.onCustomInfo(null, 3002, new PlayerErrorInfo("custom接口访问失败"));
                    } else {
                        atm = obj.getAtm();
                        token = obj.getToken();
                        if (passless && obj.getPassless() == 0) {
                            password = "";
                        }
                        videoRequestListener.onCustomInfo(obj, 200, null);
                        // Video info is requested only after the successful custom info has been
                        // delivered.
                        requestVideoInfo();
                    }
                } else {//没访问到custom
                    videoRequestListener.onCustomInfo(null, 3002, new PlayerErrorInfo("custom接口访问失败"));
                }

            }

            @Override
            public void onFailed() {
                if (videoRequestListener == null)
                    return;
                videoRequestListener.onCustomInfo(null, 3002, new PlayerErrorInfo("custom接口访问失败"));
            }
        });
    }

    /**
     * Reports the video info on the main thread, 200 when it can be played; only then are the
     * pre-roll ads asked and reported.
     */
    private void requestVideoInfo() {
        VideoInfoGettor.getVideoInfo(vid, password, new IVideoInfoCallBack() {
            @Override
            public void onGetVideoInfoResult(final com.youku.upsplayer.module.VideoInfo netVideoInfo, final ConnectStat connectStat) {
                // Results are posted to the main looper, so the listener always runs on the main
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The checks run in order. A network failure gives 1008; a server error
                        // gives 3004 with its note, or a default text when the note is empty; a
                        // paid video or a missing stream, video or ups section gives 3004. Only a
                        // complete response gets 200.
                        if (netVideoInfo == null || connectStat == null || !connectStat.connect_success) {
                            videoRequestListener.onVideoInfo(netVideoInfo, connectStat, 1008, new PlayerErrorInfo("视频信息接口访问失败"));
                        } else if (netVideoInfo.getError() != null) {
                            String note = netVideoInfo.getError().note;
                            videoRequestListener.onVideoInfo(netVideoInfo, connectStat, 3004,
                                    new PlayerErrorInfo(TextUtils.isEmpty(note) ? "视频信息获取失败" : note));
                        } else if (netVideoInfo.getPay() != null) {
                            videoRequestListener.onVideoInfo(netVideoInfo, connectStat, 3004, new PlayerErrorInfo("不支持付费视频"));
                        } else if (netVideoInfo.getStream() == null || netVideoInfo.getVideo() == null || netVideoInfo.getUps() == null) {
                            videoRequestListener.onVideoInfo(netVideoInfo, connectStat, 3004, new PlayerErrorInfo("视频信息接口访问失败"));
                        } else {
                            videoRequestListener.onVideoInfo(netVideoInfo, connectStat, 200, null);
                            // Ads are requested only after a 200, for the non-fullscreen case with
                            // position 7, using the atm from custom info.
                            VideoInfoGettor.getAdvInfo(atm, vid, videoDefinition, false, 7, new ParseDataListener<AdvInfo>() {
                                @Override
                                public void onParseDataSuccess(AdvInfo obj) {
                                    super.onParseDataSuccess(obj);
                                    videoRequestListener.onAdvInfo(obj);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    public void setVideoRequestListener(VideoRequestListener videoRequestListener) {
        this.videoRequestListener = videoRequestListener;
    }
}
