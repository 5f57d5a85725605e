package com.youku.cloud.player;

/**
 * The app's account with the video service; set before playing.
 */
public class YoukuProfile {
    /**
     * Null until the app sets them. One account is shared by every player.
     */
    public static String PID;
    public static String CLIENT_ID;
    public static String CLIENT_SECRET;
}
