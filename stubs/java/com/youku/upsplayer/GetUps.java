/*
 * Replacement for the play-info client (stubs/): asks the service's play-info address on a
 * worker thread and hands the parsed answer to the callback. The address is served by the
 * service's replacement in stubs/server.
 */
package com.youku.upsplayer;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.youku.antitheftchain.interfaces.AntiTheftChainFactory;
import com.youku.antitheftchain.interfaces.AntiTheftChainParam;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.UtAntiTheaftBean;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.network.HttpTask;
import com.youku.upsplayer.request.NetworkParameter;
import com.youku.upsplayer.request.PlayVideoInfo;

import java.net.URLEncoder;
import java.util.Map;

public class GetUps {

    public static final String UPS_URL = "http://ups.example/ups/get.json";

    /** the service's error code for a ckey it refuses */
    public static final int CKEY_ERROR = -6004;

    private final HttpTask httpTask;
    private AntiTheftChainParam antiTheftChainParam;

    public GetUps(Context context, HttpTask httpTask) {
        this.httpTask = httpTask;
    }

    public void setAntiTheftChainParam(AntiTheftChainParam antiTheftChainParam) {
        this.antiTheftChainParam = antiTheftChainParam;
    }

    /**
     * Answers (null, null) when the request could not be made or sent, (null, stat) when the
     * service answered other than 200.
     */
    public void getUrlInfo(final PlayVideoInfo info, final Map<String, String> adMap, final NetworkParameter parameter,
                           final IVideoInfoCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoInfo videoInfo = null;
                ConnectStat stat = new ConnectStat();
                try {
                    UtAntiTheaftBean bean = new UtAntiTheaftBean();
                    bean.vid = info.vid;
                    bean.ccode = info.ccode;
                    bean.clientTs = info.client_ts;
                    bean.utid = info.utid;
                    bean.ckey = AntiTheftChainFactory.create().getCkey(antiTheftChainParam);
                    stat.utMsg = bean;
                    StringBuilder url = new StringBuilder(UPS_URL).append("?ckey=").append(bean.ckey);
                    append(url, "vid", info.vid);
                    append(url, "ccode", info.ccode);
                    append(url, "client_ip", info.client_ip);
                    append(url, "client_ts", info.client_ts);
                    url.append("&utid=").append(info.utid);
                    append(url, "password", info.password);
                    append(url, "point", info.point);
                    append(url, "audiolang", info.audiolang);
                    append(url, "client_id", info.client_id);
                    append(url, "media_type", info.media_type);
                    append(url, "mac", info.mac);
                    append(url, "network", info.network);
                    url.append("&brand=").append(info.brand);
                    append(url, "os_ver", info.os_ver);
                    append(url, "app_ver", info.app_ver);
                    if (adMap != null) {
                        for (Map.Entry<String, String> entry : adMap.entrySet()) {
                            append(url, entry.getKey(), entry.getValue());
                        }
                    }
                    String body = httpTask.get(url.toString(), parameter, stat);
                    if (body != null) {
                        videoInfo = JSON.parseObject(body, VideoInfo.class);
                        bean.isCkeyError = videoInfo.getError() != null && videoInfo.getError().code == CKEY_ERROR;
                        if (videoInfo.getUps() != null) {
                            bean.psid = videoInfo.getUps().psid;
                        }
                    }
                } catch (Exception e) {
                    callBack.onGetVideoInfoResult(null, null);
                    return;
                }
                callBack.onGetVideoInfoResult(videoInfo, stat);
            }
        }).start();
    }

    private static void append(StringBuilder url, String key, String value) throws Exception {
        if (value != null) {
            url.append('&').append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
    }
}
