package com.youku.cloud.module;

import com.youku.cloud.player.VideoDefinition;

import java.util.List;

/**
 * What the player knows of the video it plays.
 */
public class VideoInfo {
    /**
     * These are public fields with no defaults, so the strings and lists are null until set.
     */
    public String vid;
    public String title;
    public String coverImage;
    public List<VideoDefinition> supportVideoDefinitions;
    public VideoDefinition videoDefinition;
    public boolean haslogo;
    /** in milliseconds */
    public long duration;
    /** in bytes */
    public long totalSize;
}
