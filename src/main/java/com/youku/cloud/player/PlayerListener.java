/*
 * Abstract though it has no abstract methods, so the player needs a subclass of it, often an
 * anonymous one.
 */
package com.youku.cloud.player;

import com.youku.cloud.module.CustomInfo;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.module.VideoInfo;

/**
 * The player's callbacks, all on the main thread. Each does nothing unless overridden.
 */
public abstract class PlayerListener {

    public void onCustomInfoGetted(CustomInfo customInfo) {
    }

    public void onVideoInfoGetted(boolean success, VideoInfo videoInfo) {
    }

    public void onVideoNeedPassword(int errorCode) {
    }

    public void needPay(String vid) {
    }

    public void onLoading() {
    }

    public void onLoaded() {
    }

    public void onPrepared() {
    }

    public void onAdBegin(int index) {
    }

    public void onAdCountUpdate(int secondsLeft) {
    }

    public void onAdEnd(int index) {
    }

    public void onRealVideoStart() {
    }

    public void onStartRenderVideo() {
    }

    public void OnCurrentPositionChanged(int position) {
    }

    public void onBufferingUpdate(int percent) {
    }

    public void onNetSpeedChanged(int speed) {
    }

    public void onVideoSizeChanged(int width, int height) {
    }

    public void onVideoDefinitionChanged() {
    }

    public void onSeekComplete() {
    }

    public void onTimeout() {
    }

    public void onComplete() {
    }

    /**
     * A PlayerErrorInfo made from a code gives the no-network text for 1005, and a generic text
     * that includes the code for any other value.
     */
    public void onError(int errorCode, PlayerErrorInfo playerErrorInfo) {
    }
}
