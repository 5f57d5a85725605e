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
            case 1006:
                desc = "视频信息解析失败";
                break;
            case 1007:
                desc = "播放器准备失败";
                break;
            case 1008:
                desc = "视频信息接口访问失败";
                break;
            default:
                desc = "播放出错(" + code + ")";
                break;
        }
    }

    public String getDesc() {
        return desc;
    }
}
