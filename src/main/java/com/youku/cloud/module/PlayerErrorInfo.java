package com.youku.cloud.module;

/**
 * Describes an error reported to PlayerListener.onError: a text given by the caller, or the
 * text that belongs to a player or network code.
 */
public class PlayerErrorInfo {

    private String desc;

    public PlayerErrorInfo(String desc) {
        this.desc = desc;
    }

    public PlayerErrorInfo(int code) {
        switch (code) {
            case 1005:
                desc = "无网络连接";
                break;
            default:
                // Any other code keeps its number in the text, e.g. 1002 gives "播放出错(1002)".
                desc = "播放出错(" + code + ")";
                break;
        }
    }

    public String getDesc() {
        return desc;
    }
}
