/*
 * Events of the playback core: connect and redirect delays, decode errors, loading and buffering,
 * ad and mid-ad start and end, quality switching, position, completion and errors. The ad start
 * and end methods return a boolean that goes back to the core. Nothing here fixes the order of the
 * calls.
 */
package com.youku.cloud.playercore;

/**
 * The callbacks of the player core, MediaPlayerProxy.
 */
public interface IPlayerListener {
    void onVideoConnectDelay(int delay);

    void onAdConnectDelay(int delay);

    void onDropVideoFrames();

    void onVideo302Delay(int delay);

    void onAd302Delay(int delay);

    /**
     * OnHwDecodeError and OnPrepared start with a capital letter, and implementations must use
     * exactly that spelling.
     */
    void OnHwDecodeError();

    void onHwPlayError();

    void onStartLoading();

    void onEndLoading();

    boolean onStartPlayMidAD(int index);

    boolean onEndPlayMidAD(int index);

    void onLoadingMidADStart();

    /** seconds of ads left */
    void onCountUpdate(int count);

    void onBufferPercentUpdate(int percent);

    void onSpeedUpdate(int speed);

    boolean onStartPlayAD(int index);

    boolean onEndPlayAD(int index);

    void onQualityChangeSuccess();

    void onQualitySmoothChangeFail();

    void onRealVideoStart();

    void onTimeOut();

    void onNotifyChangeVideoQuality();

    void onCurrentPositionUpdate(int currentPos);

    void onVideoIndexUpdate(int index, int tvid);

    void OnPrepared();

    void onCompletion();

    void onSeekComplete();

    void onVideoSizeChanged(int width, int height);

    void onError(int what, int extra);
}
