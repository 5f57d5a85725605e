/*
 * Replacement for the play-info client (stubs/): one stream of a video.
 */
package com.youku.upsplayer.module;

public class Stream {
    /** for example "flvhd", "mp4hd", "mp4hd2" */
    public String stream_type;
    /** "none" when the stream carries no logo */
    public String logo;
    public long milliseconds_video;
    public long size;
    public Segs[] segs;
}
