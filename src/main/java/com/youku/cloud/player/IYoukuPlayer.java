package com.youku.cloud.player;

/**
 * The player as an app drives it.
 */
public interface IYoukuPlayer {
    void playYoukuVideo(String vid);

    /**
     * For videos behind a password, played with that password.
     */
    void playYoukuPrivateVideo(String vid, String password);

    void playLocalVideo(String vid);

    void play();

    void pause();

    void stop();

    void release();

    void seekTo(int whereto);
}
