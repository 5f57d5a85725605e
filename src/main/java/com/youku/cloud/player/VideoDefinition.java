package com.youku.cloud.player;

public enum VideoDefinition {
    VIDEO_STANDARD, VIDEO_HD, VIDEO_HD2;

    /**
     * 1 for standard, 2 for HD, 3 for HD2, 0 for none.
     */
    public static int toInt(VideoDefinition videoDefinition) {
        // Follows declaration order, so reordering the constants changes every stored value.
        // VIDEO_HD is ordinal 1, which gives 2.
        return videoDefinition == null ? 0 : videoDefinition.ordinal() + 1;
    }

    public static VideoDefinition fromInt(int value) {
        switch (value) {
            case 2:
                return VIDEO_HD;
            case 3:
                return VIDEO_HD2;
            // 0, 1 and any unknown value give standard.
            default:
                return VIDEO_STANDARD;
        }
    }

    /**
     * Maps a stream type such as "flvhd", "mp4hd" or "mp4hd2"; anything unknown is standard.
     */
    public static VideoDefinition fromString(String streamType) {
        if (streamType == null) {
            return VIDEO_STANDARD;
        }
        // Checked before the mp4 prefix, so "mp4hd2" gives HD2 and not HD.
        if (streamType.contains("hd2") || streamType.contains("hd3")) {
            return VIDEO_HD2;
        }
        if (streamType.startsWith("mp4")) {
            return VIDEO_HD;
        }
        return VIDEO_STANDARD;
    }
}
