/*
 * Replacement for the play-info client (stubs/): the play-info answer, parsed with fastjson.
 */
package com.youku.upsplayer.module;

public class VideoInfo {

    public Video video;
    public Stream[] stream;
    public Ups ups;
    public Pay pay;
    public ErrorInfo error;
    public Dvd dvd;

    public Video getVideo() {
        return video;
    }

    public Stream[] getStream() {
        return stream;
    }

    public Ups getUps() {
        return ups;
    }

    public Pay getPay() {
        return pay;
    }

    public ErrorInfo getError() {
        return error;
    }

    public Dvd getDvd() {
        return dvd;
    }

    public static class Video {
        public String encodeid;
        public String title;
        public String logo;
    }

    public static class Ups {
        public String psid;
        public String ups_client_netip;
    }

    /** present for a paid video */
    public static class Pay {
    }

    public static class ErrorInfo {
        public int code;
        public String note;
    }

    /** head and tail points in milliseconds */
    public static class Dvd {
        public String head;
        public String tail;
    }
}
