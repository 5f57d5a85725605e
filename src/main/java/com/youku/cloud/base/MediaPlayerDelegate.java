/*
 * Runs one playback session for a player proxy and turns its callbacks into PlayerListener events.
 * For an online video it chains four steps: custom info (ban flag, atm, token), then stream info,
 * then ad info, and then an m3u8 playlist built from them. A downloaded video instead reads an
 * m3u8 file from disk. Either way, the proxy is started by a task on a single-thread scheduler
 * that polls every 20 ms until a SurfaceHolder exists and gives up after 5 s. A set of boolean
 * flags, plus requestVideoParams, is shared by the public methods, the network callbacks and the
 * proxy callbacks; requestVideoParams holds what is needed to replay or change definition. Most
 * error paths call playerListener without a null check, so setPlayerListener must come before any
 * play call.
 */
package com.youku.cloud.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.cloud.download.DownLoadInfoGettor;
import com.youku.cloud.module.AdvInfo;
import com.youku.cloud.module.AdvValue;
import com.youku.cloud.module.CustomInfo;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.player.PlayerListener;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.playercore.IPlayerListener;
import com.youku.cloud.playercore.MediaPlayerProxy;
import com.youku.cloud.utils.CommonHttpClient;
import com.youku.cloud.utils.IPlayerCustomCallback;
import com.youku.cloud.utils.Logger;
import com.youku.cloud.utils.ParseDataListener;
import com.youku.cloud.utils.SdkApplication;
import com.youku.cloud.utils.SessionUnitil;
import com.youku.cloud.utils.ValidateUtil;
import com.youku.download.InnerDownInfo;
import com.youku.upsplayer.IVideoInfoCallBack;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.util.AntiTheftChainUtUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MediaPlayerDelegate {

    /**
     * View-tracking sink, created anew by each online play; local playback does not replace it, so
     * it keeps the instance from the last online play.
     */
    private VVTrack vvTrack;

    /**
     * Set only by changeVideoDefinition. While true, setDataSource skips the onVideoInfoGetted
     * post, and doPrepared delays onPrepared by 200 ms and then seeks back to lastPos.
     */
    private boolean msgSeekToWhenPrepared = false;
    /**
     * True from onStartLoading until pause() clears it; onEndLoading restarts the proxy only when
     * it is still true.
     */
    private boolean msgStartWhenLoaded = false;

    private MediaPlayerProxy mediaPlayerProxy;
    /**
     * Surface used by the pollers; they do nothing while it is null. release(false) clears it, but
     * a definition change keeps it so the new proxy can reuse it.
     */
    private SurfaceHolder mHolder;

    private PlayerListener playerListener;

    /**
     * Pre-roll ad response for the current play. It is null before the response, after a failed
     * request, after a new play starts, or when any entry was flagged as an image ad.
     */
    private AdvInfo advInfo;
    /**
     * Network stream info, stored only when its stream, video and ups parts are all present;
     * changeVideoDefinition rebuilds the playlist from it.
     */
    private VideoInfo videoInfo;
    /**
     * Holds at most one poller at a time, because every path that schedules one calls stopSchedule
     * first.
     */
    private ScheduledExecutorService scheduledThreadPool;

    public boolean isFullScreen;

    /**
     * Position read just before a definition change and restored after the new proxy is prepared.
     * A value of 0 means no seek is done.
     */
    private long lastPos = 0;

    private boolean isReleased = false;
    /**
     * True from prepareAsync until doPrepared or release. OnPrepared ignores callbacks while it is
     * false, so a callback arriving after release changes nothing.
     */
    private boolean isPreparing = false;
    private boolean isCompleted = false;
    private boolean isPrepared = false;
    private boolean isRealVideoStart = false;
    private boolean isAdStartSend = false;

    /**
     * Set to false only when a finished download or a local m3u8 file is being played.
     */
    public boolean isNet = true;//是否网络视频
    /**
     * Index of the pre-roll ad most recently reported by onStartPlayAD; SU tracking and
     * showAdvDetail both read it.
     */
    private int currentPreAdIndex = 0;

    /**
     * Created lazily and reused across plays. innerReplay picks the source by which of vid, path
     * and url is non-empty, checked in that order.
     */
    private RequestVideoParams requestVideoParams;

    //防并发错乱，以便前后session一致
    private String playSession = "";

    /**
     * Records that the surface went away while preparing, so OnPrepared waits for a new one
     * instead of calling doPrepared.
     */
    private boolean surfaceDeadWhenPreparing = false;

    /**
     * Only stores the holder; the pollers hand it to the proxy. A null holder during preparing
     * marks the surface as lost.
     */
    public void setDisplay(SurfaceHolder sh) {
        if (isPreparing) {
            if (sh == null) {
                surfaceDeadWhenPreparing = true;
            }
        }
        mHolder = sh;
    }

    /**
     * Swaps the surface on a prepared player. Before preparing has finished the call is dropped
     * entirely, and the holder is not stored either.
     */
    public void setDisplay2(SurfaceHolder sh) {
        if (isPrepared && mediaPlayerProxy != null) {
            mHolder = sh;
            mediaPlayerProxy.setDisplay2(sh);
        }
    }

    /**
     * Plays an online video with passless set to false, so any password given is always sent to
     * the stream request.
     */
    public void playVideo(String vid, String password, final VideoDefinition videoDefinition) {
        isRealVideoStart = false;
        playVideo(vid, password, false, videoDefinition);
    }

    /**
     * Sets passless to true, so requestAtm clears the password when the custom info reports a
     * passless value of 0.
     */
    public void playYoukuPrivateVideo(String vid, String password, final VideoDefinition videoDefinition) {
        isRealVideoStart = false;
        playVideo(vid, password, true, videoDefinition);
    }

    /**
     * Resets the per-play state but keeps the existing proxy. It then starts the chain requestAtm
     * → requestVideoInfo → requestAdv → onFinished, which schedules setDataSource.
     */
    private void playVideo(String vid, String password, boolean passless, final VideoDefinition videoDefinition) {
        isRealVideoStart = false;
        if (mediaPlayerProxy == null) {
            mediaPlayerProxy = new MediaPlayerProxy();
            mediaPlayerProxy.setPlayerListener(iPlayerListener);
        }
        // Both are cleared so that the check in onFinished and the error tracking in onError only
        // see responses that belong to this play.
        videoInfo = null;
        advInfo = null;
        if (requestVideoParams == null) {
            requestVideoParams = new RequestVideoParams();
        }
        // Clearing path and url makes innerReplay choose the vid branch for this source.
        requestVideoParams.path = null;
        requestVideoParams.url = null;
        requestVideoParams.vid = vid;
        requestVideoParams.passless = passless;
        requestVideoParams.password = password;
        requestVideoParams.videoDefinition = videoDefinition;
        // Empty values keep the atm and token of a previous video from reaching this one;
        // onRealVideoStart consumes the token only when it is non-empty.
        requestVideoParams.atm = "";
        requestVideoParams.token = "";
        isNet = true;
        vvTrack = new VVTrack(vid, this);
        requestAtm();
    }

    /**
     * Records the URL as the replay source and clears vid and path, so innerReplay reaches its url
     * branch for it.
     */
    public void playVideo(String url) {
        isRealVideoStart = false;
        if (requestVideoParams == null) {
            requestVideoParams = new RequestVideoParams();
        }
        requestVideoParams.vid = null;
        requestVideoParams.path = null;
        requestVideoParams.url = url;
        isNet = true;
    }

    /**
     * Plays a download by its vid, using only a record whose isDone() is true. A missing record or
     * an unfinished download reports error 3004 with a matching message.
     */
    public void playLocalVideo(String vid) {
        final InnerDownInfo downInfo = DownLoadInfoGettor.getLocalDownloadInfo(vid);
        if (downInfo != null) {
            if (downInfo.isDone()) {
                isNet = false;
                if (downInfo != null) {
                    String path = downInfo.getM3u8Path();
                    String title = downInfo.getName();
                    // The record stores seconds and the player works in milliseconds; a total of
                    // 90 s gives a duration of 90000.
                    long duration = downInfo.getTotalSec() * 1000;
                    VideoDefinition videoDefinition = VideoDefinition.fromInt(downInfo.getVideoQuality());
                    playLocalVideo(path, title, duration, videoDefinition);
                } else {
                    playerListener.onError(3004,
                            new PlayerErrorInfo("视频信息获取失败"));
                }
            } else {
                //下载未完成
                playerListener.onError(3004,
                        new PlayerErrorInfo("下载尚未完成"));
            }
        } else {
            //没下载此视频
            playerListener.onError(3004,
                    new PlayerErrorInfo("未下载此视频"));
        }
    }

    /**
     * Plays a local m3u8 file. It builds a local VideoInfo that the title, duration and definition
     * getters read, puts the file contents in dataSource, and starts the same 20 ms poller as the
     * online path.
     */
    @Deprecated
    public void playLocalVideo(String path, String title, long duration, VideoDefinition videoDefinition) {
        isRealVideoStart = false;
        if (mediaPlayerProxy == null) {
            mediaPlayerProxy = new MediaPlayerProxy();
            mediaPlayerProxy.setPlayerListener(iPlayerListener);
        }
        videoInfo = null;
        advInfo = null;
        if (requestVideoParams == null) {
            requestVideoParams = new RequestVideoParams();
        }
        requestVideoParams.vid = null;
        requestVideoParams.url = null;
        requestVideoParams.path = path;
        // Online plays never fill this object, so only this path gives getDuration, getTitle and
        // the definition getters real values.
        requestVideoParams.videoInfo = new com.youku.cloud.module.VideoInfo();
        requestVideoParams.videoInfo.title = title;
        requestVideoParams.videoInfo.duration = duration;
        requestVideoParams.videoInfo.videoDefinition = videoDefinition;

        if (mediaPlayerProxy != null) {
            // An empty result from reading the file is reported as error 3004, and nothing is
            // scheduled.
            final String filestr = VideoInfoGettor.getM3u8File(path);
            if (!TextUtils.isEmpty(filestr)) {
                try {
                    // Stopping any earlier poller first keeps two tasks from both calling
                    // prepareAsync on the same proxy.
                    stopSchedule();
                    requestVideoParams.dataSource = filestr;
                    // Start of the 5 s window that setDataSource checks.
                    requestVideoParams.checkStartTime = SystemClock.elapsedRealtime();
                    scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
                    // First run with no delay, then every 20 ms on the executor thread rather than
                    // the main thread.
                    scheduledThreadPool.scheduleAtFixedRate(setDataSource, 0, 20, TimeUnit.MILLISECONDS);
                    isNet = false;
                } catch (Exception e) {
                    playerListener.onError(1007,
                            new PlayerErrorInfo("播放器准备失败"));
                }
            } else {
                playerListener.onError(3004, new PlayerErrorInfo("文件已损坏"));
            }
        }
    }

    /**
     * Plays the last source again. For a vid this repeats the whole network chain, including a
     * fresh VVTrack.
     */
    public void replay() {
        if (requestVideoParams == null) {
            playerListener.onError(1007,
                    new PlayerErrorInfo("重播信息为空"));
        } else {
            this.innerReplay();
        }
    }

    /**
     * shutdown lets a run already in progress finish but stops any further ticks. If no executor
     * exists, the resulting exception is swallowed, so this can be called whether or not a poller
     * is running.
     */
    private void stopSchedule() {
        try {
            scheduledThreadPool.shutdown();
        } catch (Exception ignored) {
        }
        scheduledThreadPool = null;
    }

    /**
     * Picks the source by priority vid, then path, then url. A vid play reuses the stored
     * password, passless flag and definition.
     */
    private void innerReplay() {
        if (requestVideoParams == null) {
            playerListener.onError(1007,
                    new PlayerErrorInfo("播放器准备出错"));
        } else if (!TextUtils.isEmpty(requestVideoParams.vid)) {
            this.playVideo(requestVideoParams.vid, requestVideoParams.password, requestVideoParams.passless, requestVideoParams.videoDefinition);
        } else if (!TextUtils.isEmpty(requestVideoParams.path)) {
            // Reuses the local VideoInfo that the earlier local play stored.
            this.playLocalVideo(requestVideoParams.path, requestVideoParams.videoInfo.title,
                    requestVideoParams.videoInfo.duration, requestVideoParams.videoInfo.videoDefinition);
        } else if (!TextUtils.isEmpty(requestVideoParams.url)) {
            this.playVideo(requestVideoParams.url);
        }
    }

    // Runs every 20 ms until a surface is available, then starts preparing; reports an error after 5 s
    private Runnable setDataSource = new Runnable() {
        @Override
        public void run() {
            try {
                // Timeout check: with checkStartTime at t, the first tick after t+5000 ms stops
                // the scheduler and posts error 1007.
                if (SystemClock.elapsedRealtime() - requestVideoParams.checkStartTime > 5 * 1000) {
                    stopSchedule();
                    // The task runs on the executor thread, so listener calls are posted to the
                    // main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            playerListener.onError(1007,
                                    new PlayerErrorInfo("播放器准备失败"));
                        }
                    });
                }
                // A tick does nothing until both the playlist and a surface exist; this waiting is
                // what ties the start of playback to the surface becoming available.
                if (!TextUtils.isEmpty(requestVideoParams.dataSource) && mHolder != null) {
                    // The data source and display are set before prepareAsync, which is the order
                    // the proxy is given them in every start path.
                    mediaPlayerProxy.setDataSource(requestVideoParams.dataSource);
                    mediaPlayerProxy.setDisplay(mHolder);
                    // This flag lets setDisplay detect a surface lost before OnPrepared, and
                    // OnPrepared ignores callbacks unless it is set, so it is set before preparing.
                    isPreparing = true;
                    mediaPlayerProxy.prepareAsync();
                    // During a definition change the listener already has this info, so the post
                    // is skipped.
                    if (!msgSeekToWhenPrepared) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                playerListener.onVideoInfoGetted(true, requestVideoParams.videoInfo);
                            }
                        });
                    }
                    // Clears any completion state from the previous playback so that isCompleted()
                    // reflects the new one.
                    isCompleted = false;
                    // Calling shutdown from inside the task lets this run finish and prevents any
                    // further tick.
                    stopSchedule();
                }
            } catch (Exception e) {
                stopSchedule();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        playerListener.onError(1007,
                                new PlayerErrorInfo("播放器准备失败"));
                    }
                });
            }
        }
    };

    // Reattaches the surface after preparing finished while the surface was gone
    private Runnable prepareRunb = new Runnable() {
        // Waits for a new surface after the old one was lost during preparing, using the same 5 s
        // limit as setDataSource.
        @Override
        public void run() {
            try {
                // OnPrepared resets checkStartTime just before scheduling this task, so the 5 s
                // are counted from the prepared callback.
                if (SystemClock.elapsedRealtime() - requestVideoParams.checkStartTime > 5 * 1000) {
                    stopSchedule();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            playerListener.onError(1007,
                                    new PlayerErrorInfo("播放器准备失败"));
                        }
                    });
                }
                // Until a new surface is set the task keeps firing every 20 ms; a release stops it.
                // doPrepared reaches the views, so it runs on the main thread.
                if (mHolder != null && isPreparing) {
                    mediaPlayerProxy.setDisplay2(mHolder);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // isPreparing is checked again on the main thread because a release
                            // may run between the post and its execution; in that case doPrepared
                            // is skipped.
                            if (isPreparing) {
                                doPrepared();
                            }
                        }
                    });
                    // Once the surface is attached and doPrepared has been posted, no further
                    // ticks are needed.
                    stopSchedule();
                }
            } catch (Exception e) {
                stopSchedule();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        playerListener.onError(1007,
                                new PlayerErrorInfo("播放器准备失败"));
                    }
                });
            }
        }
    };

    /**
     * A single listener instance, given to every proxy this class creates. Events with an empty
     * body are ignored; the rest are forwarded to playerListener or to tracking.
     */
    private IPlayerListener iPlayerListener = new IPlayerListener() {
        @Override
        public void onVideoConnectDelay(int i) {
        }

        @Override
        public void onAdConnectDelay(int i) {
        }

        @Override
        public void onDropVideoFrames() {
        }

        @Override
        public void onVideo302Delay(int i) {
        }

        @Override
        public void onAd302Delay(int i) {

        }

        @Override
        public void OnHwDecodeError() {

        }

        @Override
        public void onHwPlayError() {

        }

        // Pauses the proxy while it buffers and resumes it in onEndLoading, so playback does not
        // run ahead of the data; a user pause in between keeps it paused.
        @Override
        public void onStartLoading() {
            msgStartWhenLoaded = true;
            if (mediaPlayerProxy != null) {
                mediaPlayerProxy.pause();
            }
            playerListener.onLoading();
        }

        @Override
        public void onEndLoading() {
            // Reports the end of loading first, then resumes playback only if no pause() happened
            // during buffering.
            playerListener.onLoaded();
            if (mediaPlayerProxy != null && msgStartWhenLoaded) {
                mediaPlayerProxy.start();
            }

        }

        @Override
        public boolean onStartPlayMidAD(int index) {
            return false;
        }

        @Override
        public boolean onEndPlayMidAD(int index) {
            return false;
        }

        @Override
        public void onLoadingMidADStart() {

        }

        // On each count update, SU tracking is sent for the current pre-roll ad. The size check
        // keeps an index beyond the list from being read, and tracking errors are swallowed.
        @Override
        public void onCountUpdate(int count) {
            playerListener.onAdCountUpdate(count);
            if (advInfo != null && advInfo.VAL != null) {
                if (advInfo.VAL.size() > currentPreAdIndex) {
                    if (advInfo.VAL.get(currentPreAdIndex).SU != null) {
                        try {
                            DisposableStatsUtils.disposeSU(advInfo.VAL.get(currentPreAdIndex));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        @Override
        public void onBufferPercentUpdate(int percent) {
            playerListener.onBufferingUpdate(percent);
        }

        @Override
        public void onSpeedUpdate(int speed) {
            playerListener.onNetSpeedChanged(speed);
        }

        // Records which ad is playing and marks that an ad start was seen, which later decides
        // whether onRealVideoStart reports ad loss step 3. It always returns false.
        @Override
        public boolean onStartPlayAD(int index) {
            playerListener.onAdBegin(index);
            currentPreAdIndex = index;
            isAdStartSend = true;
            if (vvTrack != null) {
                vvTrack.onAdStart();
            }
            // A null advInfo or a bad index throws here and is swallowed, so a broken ad entry
            // does not stop the proxy.
            try {
                DisposableStatsUtils.disposeSUS(advInfo.VAL.get(index));
                // VC tracking is sent when the entry's VSC is null or empty.
                if (advInfo.VAL.get(index) != null && advInfo.VAL.get(index).VSC == null || advInfo.VAL.get(index).VSC.equalsIgnoreCase("")) {
                    DisposableStatsUtils.disposeVC(advInfo.VAL.get(index));
                }
            } catch (Exception ignored) {
            }
            return false;
        }

        // Forwards the end of the ad and sends SUE tracking for that index; it always returns
        // false.
        @Override
        public boolean onEndPlayAD(int index) {
            playerListener.onAdEnd(index);
            try {
                DisposableStatsUtils.disposeSUE(advInfo.VAL.get(index));
            } catch (Exception ignored) {
            }
            return false;
        }

        @Override
        public void onQualityChangeSuccess() {

        }

        @Override
        public void onQualitySmoothChangeFail() {

        }

        // Main content has started after any ads. The stored token is consumed once by an HTTP
        // GET, then VVTrack moves from the ad phase to the content phase, and ad loss step 3 with
        // CODE300 is reported only if an ad start was seen.
        @Override
        public void onRealVideoStart() {
            try {
                if (!TextUtils.isEmpty(requestVideoParams.token)) {
                    CommonHttpClient.getInstance().get(UrlContainer.getPlayerConsumeTokenUrl(requestVideoParams.token));
                    // Clearing the token keeps a later onRealVideoStart in the same play from
                    // consuming it a second time.
                    requestVideoParams.token = "";
                }
            } catch (Exception ignored) {
            }
            if (vvTrack != null) {
                vvTrack.onAdEnd();
                vvTrack.onStart();
            }
            isRealVideoStart = true;
            if (isAdStartSend) {
                DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(), UrlContainer.AD_LOSS_STEP3, 7, UrlContainer.AD_LOSS_CODE300);
            }
            playerListener.onRealVideoStart();
        }

        @Override
        public void onTimeOut() {
            playerListener.onTimeout();
        }

        @Override
        public void onNotifyChangeVideoQuality() {

        }

        @Override
        public void onCurrentPositionUpdate(int currentPos) {
            playerListener.OnCurrentPositionChanged(currentPos);
        }

        @Override
        public void onVideoIndexUpdate(int index, int tvid) {

        }

        @Override
        public void OnPrepared() {
            // Callbacks that arrive while not preparing are ignored. If the surface was lost,
            // prepareRunb polls for a new one; otherwise the player is ready now.
            if (isPreparing) {
                if (surfaceDeadWhenPreparing) {
                    surfaceDeadWhenPreparing = false;
                    stopSchedule();
                    // Gives prepareRunb its own 5 s window, starting now.
                    requestVideoParams.checkStartTime = SystemClock.elapsedRealtime();
                    scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
                    scheduledThreadPool.scheduleAtFixedRate(prepareRunb, 0, 20, TimeUnit.MILLISECONDS);
                } else {
                    doPrepared();
                }
            }
        }

        @Override
        public void onCompletion() {
            // Set here and cleared again whenever a new prepare starts or doPrepared runs.
            isCompleted = true;
            playerListener.onComplete();
        }

        @Override
        public void onSeekComplete() {
            playerListener.onSeekComplete();
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            playerListener.onVideoSizeChanged(width, height);
        }

        // The listener always gets the error. VV tracking and ad-loss reporting happen only when
        // network stream info exists. CODE301 marks an error while ads exist and the real video
        // has not started yet, meaning during the ad phase.
        @Override
        public void onError(int what, int extra) {
            playerListener.onError(what, new PlayerErrorInfo(what));
            if (videoInfo != null) {
                vvTrack.onError(-996);
                /*  播放器错误的情况下，区分广告和正片的播放错误（在广告未播放的情况下）*/
                if (advInfo != null && ValidateUtil.isValid(advInfo.VAL)) {
                    if (!isRealVideoStart) {
                        DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(), UrlContainer.AD_LOSS_STEP3, 7, UrlContainer.AD_LOSS_CODE301);
                    }
                }
            }
        }
    };

    /**
     * Marks the player as prepared and clears isPreparing, so late OnPrepared callbacks and
     * pending prepareRunb posts do nothing. It then either reports readiness right away or, after
     * a definition change, delays it.
     */
    private void doPrepared() {
        isPrepared = true;
        isReleased = false;
        isCompleted = false;
        isPreparing = false;
        if (msgSeekToWhenPrepared) {
            // The 200 ms delayed task checks isReleased and isPrepared again, so a release within
            // that window cancels both onPrepared and the seek.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isReleased && isPrepared) {
                        if (playerListener != null) {
                            playerListener.onPrepared();
                        }
                        if (msgSeekToWhenPrepared) {
                            msgSeekToWhenPrepared = false;
                            // Seeking only when lastPos > 0 skips the seek when the old proxy
                            // reported position 0. For example, switching at 65000 ms seeks the
                            // new proxy to 65000 and then resets lastPos.
                            if (mediaPlayerProxy != null && lastPos > 0) {
                                mediaPlayerProxy.seekTo(lastPos);
                                lastPos = 0;
                            }
                        }
                    }
                }
            }, 200);
        } else {
            if (playerListener != null) {
                playerListener.onPrepared();
            }
        }
    }

    /**
     * First step of an online play. A null result or a failure reports error 3002; a ban value of
     * 1 reports error 3002 and stops the chain; otherwise atm and token are stored and the stream
     * info request follows.
     */
    private void requestAtm() {
        PlayerCustomInfoManager playerCustomInfoManager = new PlayerCustomInfoManager();
        playerCustomInfoManager.getPlayerCustomInfo(requestVideoParams.vid, new IPlayerCustomCallback() {
            @Override
            public void onSuccess(CustomInfo obj) {
                if (obj != null) {
                    playerListener.onCustomInfoGetted(obj);
                    if (obj.getBan() == 1) {
                        playerListener.onError(3002,
                                new PlayerErrorInfo("没有权限，请使用优酷app观看"));
                    } else {
                        requestVideoParams.atm = obj.getAtm();
                        requestVideoParams.token = obj.getToken();
                        // A passless play whose custom info reports a passless value of 0 sends an
                        // empty password to the stream request.
                        if (requestVideoParams.passless && obj.getPassless() == 0) {
                            requestVideoParams.password = "";
                        }
                        requestVideoInfo();
                    }
                } else {
                    playerListener.onError(3002,
                            new PlayerErrorInfo("custom接口访问失败"));
                }
            }

            @Override
            public void onFailed() {
                playerListener.onError(3002,
                        new PlayerErrorInfo("custom接口访问失败"));
            }
        });
        // Stores the session value current when this play issued its request; onFinished in
        // requestAdv compares against it to drop responses from a play that a newer one replaced.
        playSession = SessionUnitil.playEvent_session;
    }

    /**
     * Third step of the online chain: requests pre-roll ads, passing 7 both in the request and in
     * every ad-loss report. The player is started from onFinished, once stream info already
     * exists.
     */
    private void requestAdv() {
        VideoInfoGettor.getAdvInfo(requestVideoParams.atm, requestVideoParams.vid, requestVideoParams.videoDefinition,
                isFullScreen, 7, new ParseDataListener<AdvInfo>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(), UrlContainer.AD_LOSS_STEP1, 7, UrlContainer.AD_LOSS_CODE100);
                    }

                    @Override
                    public void onParseDataSuccess(AdvInfo obj) {
                        super.onParseDataSuccess(obj);
                        DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(), UrlContainer.AD_LOSS_STEP2, 7, UrlContainer.AD_LOSS_CODE200);
                        advInfo = obj;
                        boolean isImageAd = false;
                        if (null != advInfo) {
                            // The loop flags entries whose AT equals "76" as image ads.
                            int size = advInfo.VAL.size();
                            Logger.d("PlayFlow", "广告VAL 个数：" + size);
                            for (int i = 0; i < size; i++) {
                                AdvValue adv = advInfo.VAL.get(i);
                                if (adv.AT.equals("76")) {
                                    isImageAd = true;
                                    Logger.d("PlayFlow", "第" + i + " 个是图片广告");
                                    // For flagged entries with SDKID 0, SUS tracking is sent right
                                    // here, plus VC tracking when VSC is null or empty.
                                    if (adv.SDKID == 0) {
                                        DisposableStatsUtils.disposeSUS(adv);
                                        if (adv.VSC == null || adv.VSC.equalsIgnoreCase("")) {
                                            DisposableStatsUtils.disposeVC(adv);
                                        }
                                    }
                                }
                            }
                        }
                        // If even one entry is flagged, the whole response is dropped, and the
                        // playlist is then built from stream info alone.
                        if (isImageAd) {
                            advInfo = null;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, List<String>> headerMap, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headerMap, responseString, throwable);
                        // Failures are mapped to loss codes: status -1 gives CODE202, any 4xx such
                        // as 404 gives CODE205, and every other status, such as 500, gives
                        // CODE201.
                        if (statusCode == -1) {
                            DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(), UrlContainer.AD_LOSS_STEP2, 7, UrlContainer.AD_LOSS_CODE202);
                        } else if (statusCode >= 400 && statusCode < 500) {
                            DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(), UrlContainer.AD_LOSS_STEP2, 7, UrlContainer.AD_LOSS_CODE205);
                        } else {
                            DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(), UrlContainer.AD_LOSS_STEP2, 7, UrlContainer.AD_LOSS_CODE201);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        super.onTimeout();

                        DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(), UrlContainer.AD_LOSS_STEP2, 7, UrlContainer.AD_LOSS_CODE204);
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        // A mismatch means a newer play changed the session since this request was
                        // issued, so this response is only logged and does nothing else.
                        if (playSession.equals(SessionUnitil.playEvent_session)) {
                            Logger.e("flowdev", "accept request");
                            if (videoInfo != null && requestVideoParams != null) {
                                // advInfo may be null here, after a failure or an image ad, in
                                // which case the m3u8 is built from the stream info alone.
                                // onVideoInfoGetted is posted once, by setDataSource, when preparing starts.
                                final String m3u8 = VideoInfoGettor.makeM3u8(advInfo, videoInfo, requestVideoParams);
                                // An empty playlist is reported as error 1006 with tracking code
                                // -202.
                                if (!TextUtils.isEmpty(m3u8)) {
                                    // release() sets the proxy to null, so a release during the
                                    // network steps is met by creating a new proxy here.
                                    if (mediaPlayerProxy == null) {
                                        mediaPlayerProxy = new MediaPlayerProxy();
                                        mediaPlayerProxy.setPlayerListener(iPlayerListener);
                                    }
                                    if (mediaPlayerProxy != null) {
                                        try {
                                            stopSchedule();
                                            requestVideoParams.dataSource = m3u8;
                                            requestVideoParams.checkStartTime = SystemClock.elapsedRealtime();
                                            scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
                                            // Same 20 ms surface poller as local playback;
                                            // msgSeekToWhenPrepared keeps its value here, so
                                            // onVideoInfoGetted is posted.
                                            scheduledThreadPool.scheduleAtFixedRate(setDataSource, 0, 20, TimeUnit.MILLISECONDS);
                                        } catch (Exception e) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    playerListener.onError(1007,
                                                            new PlayerErrorInfo("播放器准备失败"));
                                                }
                                            });
                                        }
                                    } else {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                playerListener.onError(1006,
                                                        new PlayerErrorInfo("播放器初始化失败"));
                                            }
                                        });
                                    }
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            vvTrack.onError(-202);
                                            playerListener.onError(1006,
                                                    new PlayerErrorInfo("视频信息解析失败"));
                                        }
                                    });
                                }
                            } else {
                                // Reached when either the stream info or the request params are
                                // null at this point; reported as error 1006.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        playerListener.onError(1006,
                                                new PlayerErrorInfo("播放器初始化失败"));
                                    }
                                });
                            }
                        } else {
                            Logger.e("flowdev", "abandon request");
                        }
                    }
                });
    }

    /**
     * Second step of the online chain. A complete answer is stored and leads to requestAdv. A
     * server error goes to disposeVideoInfoError; a pay entry gives error 3004 with code -112;
     * incomplete data gives 3004 with -100; a failed connection or missing data gives 1008 with
     * -100.
     */
    private void requestVideoInfo() {
        VideoInfoGettor.getVideoInfo(requestVideoParams.vid, requestVideoParams.password, new IVideoInfoCallBack() {
            @Override
            public void onGetVideoInfoResult(VideoInfo netVideoInfo, ConnectStat connectStat) {
                if (netVideoInfo == null && connectStat == null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            vvTrack.onError(-100);
                            playerListener.onError(1008,
                                    new PlayerErrorInfo("视频信息接口访问失败"));
                        }
                    });
                } else {
                    // A ckey error is logged whenever present, before any of the branches below,
                    // even when the result is otherwise usable.
                    if (connectStat != null && connectStat.utMsg != null && connectStat.utMsg.isCkeyError) {
                        AntiTheftChainUtUtil.utlog(AntiTheftChainClientType.External, AntiTheftChainUtLogType.CKEYERROR, connectStat.utMsg);
                    }
                    if (connectStat != null) {
                        if (connectStat.connect_success) {
                            if (netVideoInfo != null) {
                                if (netVideoInfo.getError() != null) {
                                    disposeVideoInfoError(netVideoInfo.getError().code, netVideoInfo.getError().note);
                                } else if (netVideoInfo.getPay() != null) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            vvTrack.onError(-112);
                                            playerListener.onError(3004,
                                                    new PlayerErrorInfo("不支持付费视频"));
                                        }
                                    });
                                } else if (netVideoInfo.getStream() != null && netVideoInfo.getVideo() != null
                                        && netVideoInfo.getUps() != null) {

                                    // The only place the videoInfo field is set; vvTrack records
                                    // it before the ad request starts.
                                    videoInfo = netVideoInfo;
                                    vvTrack.onVideoInfoGet(videoInfo, connectStat.utMsg);
                                    requestAdv();
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            vvTrack.onError(-100);
                                            playerListener.onError(3004,
                                                    new PlayerErrorInfo("视频信息接口访问失败"));
                                        }
                                    });
                                }
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        vvTrack.onError(-100);
                                        playerListener.onError(1008,
                                                new PlayerErrorInfo("视频信息接口访问失败"));
                                    }
                                });
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    vvTrack.onError(-100);
                                    playerListener.onError(1008,
                                            new PlayerErrorInfo("视频信息接口访问失败"));
                                }
                            });
                        }
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                vvTrack.onError(-100);
                                playerListener.onError(1008,
                                        new PlayerErrorInfo("视频信息接口访问失败"));
                            }
                        });
                    }
                }
            }
        });
    }

    /*  暂停广告请求接口  */
    public void requestPauseAdv(final OnPauseAdvGetListener onPauseAdvGetListener) {
        // Requests pause ads with 10 in place of 7 and with full screen always false. It reuses
        // atm, vid and definition from the last online play, so requestVideoParams must already
        // exist.
        VideoInfoGettor.getAdvInfo(requestVideoParams.atm, requestVideoParams.vid, requestVideoParams.videoDefinition,
                false, 10, new ParseDataListener<AdvInfo>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(), UrlContainer.AD_LOSS_STEP1, 10, UrlContainer.AD_LOSS_CODE100);
                    }

                    @Override
                    public void onParseDataSuccess(AdvInfo obj) {
                        super.onParseDataSuccess(obj);
                        // The caller's listener gets the parsed result first, and the loss report
                        // with CODE200 follows.
                        onPauseAdvGetListener.onPauseAdvGet(obj);
                        DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(), UrlContainer.AD_LOSS_STEP2, 10, UrlContainer.AD_LOSS_CODE200);
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, List<String>> headerMap, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headerMap, responseString, throwable);
                        if (statusCode == -1) {
                            DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(), UrlContainer.AD_LOSS_STEP2, 10, UrlContainer.AD_LOSS_CODE202);
                        } else if (statusCode >= 400 && statusCode < 500) {
                            DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(), UrlContainer.AD_LOSS_STEP2, 10, UrlContainer.AD_LOSS_CODE205);
                        } else {
                            DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(), UrlContainer.AD_LOSS_STEP2, 10, UrlContainer.AD_LOSS_CODE201);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        super.onTimeout();
                        DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(), UrlContainer.AD_LOSS_STEP2, 10, UrlContainer.AD_LOSS_CODE204);
                    }

                });
    }

    /**
     * Opens the click URL (CU) of the current pre-roll ad. CUM tracking is sent only after the
     * browser opens successfully; a missing ad or an empty URL reports onFail. The result callback
     * may be null.
     */
    public void showAdvDetail(Context context, final AdDetailHelper.OnShowAdvInBrowserResult onShowAdvInBrowserResult) {
        // This local shadows the advInfo field and holds a single entry.
        final AdvValue advInfo = getAdvInfoByIndex(currentPreAdIndex);
        if (advInfo != null) {
            String url = advInfo.CU;
            if (!TextUtils.isEmpty(url)) {
                AdDetailHelper addHelper = new AdDetailHelper(context);
                addHelper.showInBrowser(url, new AdDetailHelper.OnShowAdvInBrowserResult() {

                    @Override
                    public void onFail() {
                        if (onShowAdvInBrowserResult != null) {
                            onShowAdvInBrowserResult.onFail();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        DisposableStatsUtils.disposeCUM(advInfo.CUM);
                        if (onShowAdvInBrowserResult != null) {
                            onShowAdvInBrowserResult.onSuccess();
                        }
                    }
                });
            } else {
                if (onShowAdvInBrowserResult != null) {
                    onShowAdvInBrowserResult.onFail();
                }
            }
        } else {
            if (onShowAdvInBrowserResult != null) {
                onShowAdvInBrowserResult.onFail();
            }
        }
    }

    /**
     * Returns the entry at index, or null when there is no ad list or the index is out of range;
     * for example, index 2 with 2 entries gives null.
     */
    private AdvValue getAdvInfoByIndex(int index) {
        if (advInfo != null && advInfo.VAL != null) {
            ArrayList<AdvValue> info = advInfo.VAL;
            for (int i = 0; i < info.size(); i++) {
                if (i == index) {
                    return info.get(i);
                }
            }
        }
        return null;
    }

    /**
     * pause() also clears msgStartWhenLoaded, so a buffering phase that ends after this does not
     * resume playback.
     */
    public void onPause() {
        this.pause();
        if (vvTrack != null) {
            vvTrack.onPause();
        }
    }

    public void onResume() {
        if (vvTrack != null) {
            vvTrack.onResume();
        }
    }

    /**
     * Playback controls are ignored until the player is prepared.
     */
    public void start() {
        if (mediaPlayerProxy != null) {
            if (isPrepared) {
                mediaPlayerProxy.start();
            }
        }
    }

    public void pause() {
        msgStartWhenLoaded = false;
        if (mediaPlayerProxy != null) {
            if (isPrepared) {
                mediaPlayerProxy.pause();
            }
        }
    }

    public void stop() {
        if (mediaPlayerProxy != null) {
            if (isPrepared) {
                mediaPlayerProxy.stop();
            }
        }
    }

    /**
     * Only local playback fills requestVideoParams.videoInfo in this code; otherwise the result is
     * 0.
     */
    public long getDuration() {
        return ((requestVideoParams != null && requestVideoParams.videoInfo != null) ? requestVideoParams.videoInfo.duration : 0);
    }

    public String getTitle() {
        return (requestVideoParams != null && requestVideoParams.videoInfo != null) ? requestVideoParams.videoInfo.title : "";
    }

    /**
     * Bytes read so far from the proxy, or 0 before the player is prepared.
     */
    public long getReadSize() {
        return (isPrepared && mediaPlayerProxy != null) ? mediaPlayerProxy.getReadSize() : 0;
    }

    public long getTotalSize() {
        return (isPrepared && requestVideoParams != null && requestVideoParams.videoInfo != null) ? requestVideoParams.videoInfo.totalSize : 0;
    }

    /**
     * Full user-level release: tracks the user's return, then ends tracking and releases the proxy
     * while dropping the surface.
     */
    public void release() {
        if (vvTrack != null) {
            vvTrack.onUserReturn();
        }
        this.release(false);
    }

    /**
     * Resets the proxy but keeps its instance and all the flags here, unlike release.
     */
    public void reset() {
        if (vvTrack != null) {
            vvTrack.onUserReturn();
        }
        if (mediaPlayerProxy != null) {
            mediaPlayerProxy.reset();
        }
    }

    /**
     * With changeVideoDef true, the surface holder is kept and a quality change is tracked instead
     * of an end. All flags and the poller are cleared, and the proxy reference is dropped so the
     * next start creates a new one.
     */
    private void release(boolean changeVideoDef) {
        if (vvTrack != null) {
            if (!changeVideoDef) {
                vvTrack.onEnd();
            } else {
                vvTrack.onChangeQuality();
            }
        }
        if (mediaPlayerProxy != null) {
            mediaPlayerProxy.release();
        }
        if (!changeVideoDef) {
            mHolder = null;
        }
        isPrepared = false;
        isPreparing = false;
        isReleased = true;
        isAdStartSend = false;
        isRealVideoStart = false;
        msgSeekToWhenPrepared = false;
        surfaceDeadWhenPreparing = false;
        stopSchedule();
        mediaPlayerProxy = null;
    }

    /**
     * Releases on garbage collection; an exception from release is swallowed so super.finalize
     * still runs.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            this.release();
        } catch (Exception ignored) {
        }
        super.finalize();
    }

    public void seekTo(int msec) {
        if (mediaPlayerProxy != null) {
            if (isPrepared) {
                mediaPlayerProxy.seekTo(msec);
            }
        }
    }

    public int getCurrentPosition() {
        return (mediaPlayerProxy != null && isPrepared) ? mediaPlayerProxy.getCurrentPosition() : 0;
    }

    /**
     * Unlike the other queries, this one asks the proxy even when the player is not prepared.
     */
    public boolean isPlaying() {
        return (mediaPlayerProxy != null) ? mediaPlayerProxy.isPlaying() : false;
    }

    /**
     * Defaults to true when no local video info exists.
     */
    public boolean hasLogo() {
        return (requestVideoParams != null && requestVideoParams.videoInfo != null) ? requestVideoParams.videoInfo.haslogo : true;
    }

    public VideoDefinition getCurrentVideoDefinition() {
        // Falls back to VIDEO_STANDARD when no local definition is known.
        return (requestVideoParams != null && requestVideoParams.videoInfo != null && requestVideoParams.videoInfo.videoDefinition != null) ? requestVideoParams.videoInfo.videoDefinition : VideoDefinition.VIDEO_STANDARD;
    }

    public List<VideoDefinition> getSupportVideoDefinitions() {
        return (requestVideoParams != null && requestVideoParams.videoInfo != null && requestVideoParams.videoInfo.supportVideoDefinitions != null) ? requestVideoParams.videoInfo.supportVideoDefinitions : null;
    }

    /**
     * Needs existing params with a definition and a live proxy, otherwise it reports error 1006.
     * It saves the position, builds a new playlist, releases a prepared proxy while keeping the
     * surface, and polls with msgSeekToWhenPrepared set, so playback resumes at the saved
     * position.
     */
    public void changeVideoDefinition(VideoDefinition videoDefinition) {
        if (requestVideoParams == null || requestVideoParams.videoDefinition == null || mediaPlayerProxy == null) {
            playerListener.onError(1006, new PlayerErrorInfo("视频信息解析失败"));
            return;
        }
        requestVideoParams.videoDefinition = videoDefinition;
        lastPos = mediaPlayerProxy.getCurrentPosition();
        // Passing no ad info builds a playlist without ads, so a switch does not replay the
        // pre-roll.
        final String m3u8 = VideoInfoGettor.makeM3u8(null, videoInfo, requestVideoParams);
        if (!TextUtils.isEmpty(m3u8)) {
            // A player that is not yet prepared is not released; its proxy is reused for the new
            // source.
            if (isPrepared) {
                release(true);
            }
        } else {
            playerListener.onError(1006, new PlayerErrorInfo("视频信息解析失败"));
            return;
        }
        if (mediaPlayerProxy == null) {
            mediaPlayerProxy = new MediaPlayerProxy();
            mediaPlayerProxy.setPlayerListener(iPlayerListener);
        }
        try {
            stopSchedule();
            requestVideoParams.dataSource = m3u8;
            requestVideoParams.checkStartTime = SystemClock.elapsedRealtime();
            msgSeekToWhenPrepared = true;
            scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
            scheduledThreadPool.scheduleAtFixedRate(setDataSource, 0, 20, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            playerListener.onError(1007,
                    new PlayerErrorInfo("播放器准备失败"));
        }
    }

    /**
     * Parses the tail value from dvd as an int; an empty or non-positive value gives 0. Text that
     * is not a number makes Integer.parseInt throw to the caller.
     */
    public int getTailPosition() {
        if (videoInfo != null && videoInfo.getDvd() != null && !TextUtils.isEmpty(videoInfo.getDvd().tail)) {
            int tail = Integer.parseInt(videoInfo.getDvd().tail);
            if (tail > 0) {
                return tail;
            }
        }
        return 0;
    }

    /**
     * Same rules as getTailPosition, applied to the head value: for example "30" gives 30 and "-5"
     * gives 0.
     */
    public int getHeadPosition() {
        if (videoInfo != null && videoInfo.getDvd() != null && !TextUtils.isEmpty(videoInfo.getDvd().head)) {
            int head = Integer.parseInt(videoInfo.getDvd().head);
            if (head > 0) {
                return head;
            }
        }
        return 0;
    }

    public boolean isReleased() {
        return isReleased;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public boolean isPreparing() {
        return isPreparing;
    }

    /**
     * True only when a local video info with a positive duration exists.
     */
    public boolean isVideoInfoGetted() {
        return (requestVideoParams != null && requestVideoParams.videoInfo != null && requestVideoParams.videoInfo.duration > 0);
    }

    public PlayerListener getPlayerListener() {
        return playerListener;
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void changeVideoSize(int width, int height) {
        if (mediaPlayerProxy != null) {
            mediaPlayerProxy.changeVideoSize(width, height);
        }
    }

    /**
     * Maps stream-info error codes. -2002 and -2003 ask for a password with argument 0 and 1
     * respectively, -1004 and -6001 report error 3004, and other codes report the server's note or
     * a default text. VVTrack is updated on the calling thread, except for -6001, while listener
     * calls are posted to the main thread.
     */
    private void disposeVideoInfoError(int upscode, final String msg) {
        Handler handler = new Handler(Looper.getMainLooper());
        switch (upscode) {
            case -2002:
                vvTrack.onError(-105);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playerListener.onVideoNeedPassword(0);
                    }
                });
                break;
            case -2003:
                vvTrack.onError(-107);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playerListener.onVideoNeedPassword(1);
                    }
                });
                break;
            case -1004:
                vvTrack.onError(-106);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playerListener.onError(3004,
                                new PlayerErrorInfo("视频不存在"));
                    }
                });
                break;
            case -6001:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playerListener.onError(3004,
                                new PlayerErrorInfo("vid参数错误"));
                    }
                });
                break;
            default:
                vvTrack.onError(-100);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(msg)) {
                            playerListener.onError(3004,
                                    new PlayerErrorInfo("视频信息获取失败"));
                        } else {
                            playerListener.onError(3004,
                                    new PlayerErrorInfo(msg));
                        }
                    }
                });
                break;
        }
    }

}
