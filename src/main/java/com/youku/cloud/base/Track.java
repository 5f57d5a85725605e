/*
 * Static reporting helpers for playback statistics. Each UT method fills a string map with event
 * fields, wraps it in a UTOriginalCustomHitBuilder and sends it to the tracker for one app key.
 * sendClb instead sends playback counters as a GET request. The vvStart and vvEnd overloads with a
 * psid send the same start and end events through IRVideoWrapper. Device identifiers come from
 * DeviceInfo and UTDevice, and client ids come from YoukuProfile.
 */
package com.youku.cloud.base;

import com.ut.device.UTDevice;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuProfile;
import com.youku.cloud.statistic.IRVideoWrapper;
import com.youku.cloud.utils.CommonHttpClient;
import com.youku.cloud.utils.DeviceInfo;
import com.youku.cloud.utils.Logger;
import com.youku.cloud.utils.SdkApplication;
import com.youku.cloud.utils.http.RequestParams;
import com.youku.upsplayer.module.VideoInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Track {

    /**
     * 初始化优酷的UT,上传优酷的公共统计数据
     */
    public static void init() {
        Map<String, String> args = new HashMap<>();
        // The pattern puts a space between date and time and writes the time as six digits with no
        // separators.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HHmmss");
        Date date = new Date();
        args.put("time", dateFormat.format(date));
        args.put("pid", YoukuProfile.PID);
        args.put("rguid", UTDevice.getUtdid(SdkApplication.getContext()));
        args.put("ouid", DeviceInfo.getOpenUDID());
        args.put("guid", DeviceInfo.getGUID());
        args.put("imei", DeviceInfo.getIMEI());
        args.put("mac", DeviceInfo.getMac());
        args.put("deviceid", DeviceInfo.getAndroidId());
        args.put("ver", DeviceInfo.getAppVersionName());
        // Sent as event 19999 on page "YoukuApplication", with the device and app fields above as
        // arguments.
        UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder("YoukuApplication", 19999, "", "", "", args);
        UTAnalytics.getInstance().getTrackerByAppkey("YOUR_UT_APP_KEY").send(builder.build());
        Logger.e("youku_ut", "UT init:" + dateFormat.format(date));
    }

    /**
     * 上报播放过程数据
     */
    public static void sendClb(String vvid, String vid, long clb, int cf,
                               int cpt, int full, String lang,
                               int pc, int pt) {
        // Numeric counters are passed as numbers to RequestParams and sent as query parameters.
        RequestParams params = new RequestParams();
        params.put("type", "android");
        params.put("vvid", vvid);
        params.put("vid", vid);
        params.put("cf", cf);
        params.put("cpt", cpt);
        params.put("full", full);
        params.put("lang", lang);
        params.put("pc", pc);
        params.put("clb", clb);
        params.put("pt", pt);
        params.put("clientid", YoukuProfile.CLIENT_ID);

        // A null handler is passed, so the response of the beacon request isn't read here.
        CommonHttpClient.getInstance().get(UrlContainer.CLB_DOMAIN, params, null);
    }

    public static void vvStart(String vid, String psid, long duration) {
        IRVideoWrapper.videoPlay(SdkApplication.getContext(), vid, psid, duration);
        Logger.e("youku_ut", "艾瑞vvstart:" + vid);
    }

    /**
     * Builds UT event 12002 for a play start; code is reported as play_codes.
     */
    public static void vvStart(String vid, VideoInfo videoInfo, int code, VideoDefinition videoDefinition) {
        int eventid = 12002;
        Map<String, String> args = new HashMap<>();

        args.put("play_codes", code + "");
        String psid = "";
        // If videoInfo.getUps() or its fields throw, the catch drops only the remaining video
        // fields: psid stays "" and the common fields below are still sent.
        try {
            if (videoInfo != null) {
                args.put("spm_url", "");
                args.put("playlistid", "");
                // isFreeView is "1" when getPay() returns any object and "0" when it returns null.
                if (videoInfo.getPay() != null) {
                    args.put("isFreeView", "1");
                } else {
                    args.put("isFreeView", "0");
                }
                args.put("sid", videoInfo.getUps().psid);
                psid = videoInfo.getUps().psid;
                args.put("ev", "");
                args.put("token", "");
                args.put("oip", videoInfo.getUps().ups_client_netip);
                args.put("vvreason", "");
                args.put("LUCSessionID", "");
                args.put("ctype", "");
                args.put("p2pVersion", "");
                // The definition is reported as its VideoDefinition.toInt value, in decimal.
                args.put("video_format", VideoDefinition.toInt(videoDefinition) + "");
            }
        } catch (Exception e) {
        }
        args.put("testid", "");
        args.put("istest", "");
        args.put("play_types", "net");
        args.put("autoPlay", "0");
        args.put("playsdk_version", "2017032101");
        args.put("package", SdkApplication.getContext().getPackageName());
        args.put("play_decoding", "1");
        args.put("isp2p", "0");
        // 添加基础参数
        args.put("pid", YoukuProfile.PID);
        args.put("rguid", UTDevice.getUtdid(SdkApplication.getContext()));
        args.put("ouid", "");
        args.put("guid", DeviceInfo.getGUID());
        args.put("clientid", YoukuProfile.CLIENT_ID);
        // psid is passed as the third builder argument as well as under "sid".
        UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder("page", eventid, vid, psid, "", args);
        UTAnalytics.getInstance().getTrackerByAppkey("YOUR_UT_APP_KEY").send(builder.build());
        Logger.e("youku_ut", "UT vvstart:" + vid + ",code" + code);
    }

    public static void vvEnd(String vid, String psid, long duration, int progress) {
        IRVideoWrapper.videoEnd(SdkApplication.getContext(), vid, psid, duration, progress);
        Logger.e("youku_ut", "艾瑞vvend:" + vid);
    }

    /**
     * Builds UT event 12003 for a play end. Unlike vvStart, there is no catch, so an exception
     * from videoInfo.getUps() propagates to the caller.
     */
    public static void vvEnd(String vid, VideoInfo videoInfo, VideoDefinition videoDefinition, String code, String starttime, String endtime, String duration, boolean iscomplete) {
        int eventid = 12003;
        Map<String, String> args = new HashMap<String, String>();

        args.put("play_codes", code);

        String psid = "";
        if (videoInfo != null) {
            if (videoInfo.getPay() != null) {
                args.put("isFreeView", "1");
            } else {
                args.put("isFreeView", "0");
            }
            args.put("oip", videoInfo.getUps().ups_client_netip);
            args.put("sid", videoInfo.getUps().psid);
            psid = videoInfo.getUps().psid;
        }
        args.put("spm_url", "");
        args.put("play_types", "net");
        args.put("playlistid", "");
        args.put("video_format", VideoDefinition.toInt(videoDefinition) + "");
        args.put("startplaytime", starttime);
        args.put("ev", "");
        args.put("token", "");
        args.put("autoPlay", "0");
        args.put("vvreason", "");
        args.put("LUCSessionID", "");
        args.put("package", SdkApplication.getContext().getPackageName());
        args.put("playsdk_version", "2017032101");
        args.put("testid", "");
        args.put("istest", "");

        args.put("play_decoding", "1");

        // The boolean iscomplete is reported as "1" or "0".
        args.put("complete", iscomplete ? "1" : "0");
        args.put("airplay_duration", "");
        args.put("end_play_time", endtime);
        args.put("netSpeed", "0");
        args.put("video_audio_synch", "");
        args.put("dns", DeviceInfo.getDNS());
        // 添加基础参数
        args.put("pid", YoukuProfile.PID);
        args.put("rguid", UTDevice.getUtdid(SdkApplication.getContext()));
        args.put("ouid", "");
        args.put("guid", DeviceInfo.getGUID());
        args.put("clientid", YoukuProfile.CLIENT_ID);
        // The duration string goes in the builder's fifth argument, where vvStart passes "".
        UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder("page", eventid, vid, psid, duration, args);
        UTAnalytics.getInstance().getTrackerByAppkey("YOUR_UT_APP_KEY").send(builder.build());
        Logger.e("youku_ut", "UT vvend:" + vid + ",code" + code);
    }
}
