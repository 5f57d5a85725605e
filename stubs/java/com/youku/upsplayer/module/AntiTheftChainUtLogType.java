/*
 * Replacement for the play-info client (stubs/): the kinds of anti-theft log.
 */
package com.youku.upsplayer.module;

public class AntiTheftChainUtLogType {
    public static final String CKEYERROR = "ckeyerror";
    public static final String VODSTART = "vodstart";
    public static final String ADSTART = "adstart";
    public static final String ADEND = "adend";
    public static final String DOWNLOADSTART = "downloadstart";
}
