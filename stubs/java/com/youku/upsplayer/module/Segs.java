/*
 * Replacement for the play-info client (stubs/): one segment of a stream.
 */
package com.youku.upsplayer.module;

public class Segs {
    public String cdn_url;
    public long size;
    public int total_milliseconds_video;
}
