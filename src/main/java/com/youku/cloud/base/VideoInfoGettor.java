/*
 * Static helpers for the video-info service. They build the shared client and device parameters
 * with the anti-theft-chain fields, then ask GetUps for play or download info, fetch ad info, or
 * query the cloud check endpoint with a ckey. Results go back through the callbacks the caller
 * passes in. makeM3u8 turns the returned streams and pre-roll ads into a playlist text and fills
 * the caller's request params. getM3u8File reads such a file back into a string.
 */
package com.youku.cloud.base;

import android.text.TextUtils;

import com.ut.device.UTDevice;
import com.youku.antitheftchain.exception.AntiTheftChainException;
import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.antitheftchain.interfaces.AntiTheftChainFactory;
import com.youku.antitheftchain.interfaces.AntiTheftChainParam;
import com.youku.cloud.module.AdvInfo;
import com.youku.cloud.module.AdvValue;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuProfile;
import com.youku.cloud.utils.CommonHttpClient;
import com.youku.cloud.utils.DeviceInfo;
import com.youku.cloud.utils.ParseDataListener;
import com.youku.cloud.utils.SdkApplication;
import com.youku.cloud.utils.StringUtils;
import com.youku.cloud.utils.http.RequestParams;
import com.youku.cloud.utils.http.async.IResponseHandler;
import com.youku.upsplayer.GetUps;
import com.youku.upsplayer.IVideoInfoCallBack;
import com.youku.upsplayer.module.Segs;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.network.HttpTask;
import com.youku.upsplayer.request.NetworkParameter;
import com.youku.upsplayer.request.PlayVideoInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoInfoGettor {

    /**
     * Collects the device and client fields shared by every request. The ccode is a fixed prefix
     * followed by the per-client code, and getDownInfo overwrites it with its own middle part.
     * client_ts is in seconds.
     */
    private static PlayVideoInfo createPlayInfo(String vid, String password) {
        PlayVideoInfo mPlayVideoInfo = new PlayVideoInfo();
        mPlayVideoInfo.vid = vid;
        mPlayVideoInfo.client_ip = DeviceInfo.getIP();
        mPlayVideoInfo.ccode = "0101" + "0190" + BaseConfig.getCCode(YoukuProfile.CLIENT_ID);
        mPlayVideoInfo.utid = StringUtils.URLEncoder(UTDevice.getUtdid(SdkApplication.getContext()));
        if (!TextUtils.isEmpty(password)) {
            // replace removes every space, including inner ones; trim then removes other leading
            // and trailing control characters such as tabs or newlines. A null or empty password
            // leaves the field unset.
            mPlayVideoInfo.password = password.replace(" ", "");
            mPlayVideoInfo.password = mPlayVideoInfo.password.trim();
        }
        mPlayVideoInfo.client_ts = String.valueOf(System.currentTimeMillis() / 1000);
        mPlayVideoInfo.point = "1";
        mPlayVideoInfo.audiolang = "1";//音频语言
        mPlayVideoInfo.client_id = YoukuProfile.CLIENT_ID;
        mPlayVideoInfo.media_type = "standard";
        mPlayVideoInfo.mac = DeviceInfo.getMac();
        mPlayVideoInfo.network = "" + DeviceInfo.getNetType();
        mPlayVideoInfo.brand = StringUtils.URLEncoder(DeviceInfo.getBrand());
        mPlayVideoInfo.os_ver = DeviceInfo.getOSVersion();
        mPlayVideoInfo.app_ver = DeviceInfo.getAppVersionName();
        return mPlayVideoInfo;
    }

    private static HashMap<String, String> createAdMap(String vid) {
        HashMap<String, String> adMap = new HashMap<String, String>();
        return adMap;
    }

    /**
     * The result arrives through the callback from GetUps. Any Throwable during setup, including
     * an OutOfMemoryError, reports (null, null) instead, and VideoInfoRequest treats that as
     * failure 1008.
     */
    public static void getVideoInfo(final String vid, final String password, final IVideoInfoCallBack videoInfoCallBack) {
    	try {
	            GetUps _ups = new GetUps(SdkApplication.getContext(), new HttpTask());
	            SoftReference<GetUps> softUps = new SoftReference<GetUps>(_ups);
	            PlayVideoInfo playVideoInfo = createPlayInfo(vid, password);
	            AntiTheftChainParam params = new AntiTheftChainParam();
	            // These anti-theft fields are copied from playVideoInfo, so the ckey and the
	            // request carry the same vid, ccode, IP and timestamp.
	            params.setServerEnv(0);
	            params.setVid(playVideoInfo.vid);
	            params.setCcode(playVideoInfo.ccode);
	            params.setClientIP(playVideoInfo.client_ip);
	            params.setClientTs(playVideoInfo.client_ts);
	            params.setContext(SdkApplication.getContext());
	            params.setUtid(UTDevice.getUtdid(SdkApplication.getContext()));
	            params.setAntiTheftChainClientType(AntiTheftChainClientType.External);
	            softUps.get().setAntiTheftChainParam(params);
	            NetworkParameter parameter = new NetworkParameter();
	            // Both connect and read time out after 10 seconds.
	            parameter.connect_timeout = 10000;
	            parameter.read_timeout = 10000;
	            parameter.userAgent = SdkApplication.YOUKU_USER_AGENT;
	            softUps.get().getUrlInfo(playVideoInfo, null, parameter, videoInfoCallBack);
        } catch (Throwable e) {
        	videoInfoCallBack.onGetVideoInfoResult(null, null);
        	try {
				System.gc();
			} catch (Exception e2) {
			}
        }
    }

    /**
     * If building or sending the ad URL throws, an ad-loss step is recorded for this position and
     * listener.onFinished is called, so the caller still gets an end signal.
     */
    public static void getAdvInfo(String atm, final String vid, final VideoDefinition videoDefinition,
            final boolean isfullscreen, final int position, final ParseDataListener listener) {

    	try {
			String str = UrlContainer.getVideoAdv(atm,
					vid,
					videoDefinition,
					isfullscreen,
					position);
    		CommonHttpClient.getInstance().get(str, null, listener);
		} catch (Exception e) {
			DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(),
					UrlContainer.AD_LOSS_STEP1, position, UrlContainer.AD_LOSS_CODE101);
			listener.onFinished();
		}
    }

    /**
     * Works like getVideoInfo but with a download ccode and no catch, so setup exceptions reach
     * the caller and the callback is not invoked.
     */
    public static void getDownInfo(String vid, String password, IVideoInfoCallBack videoInfoCallBack) {
        GetUps _ups = new GetUps(SdkApplication.getContext(), new HttpTask());
        PlayVideoInfo playVideoInfo = createPlayInfo(vid, password);
        // This is set before the anti-theft params copy it, so the ckey is computed for the
        // download code.
        playVideoInfo.ccode = "0101" + "0290" + BaseConfig.getCCode(YoukuProfile.CLIENT_ID);
        AntiTheftChainParam params = new AntiTheftChainParam();
        params.setServerEnv(0);
        params.setVid(playVideoInfo.vid);
        params.setCcode(playVideoInfo.ccode);
        params.setClientIP(playVideoInfo.client_ip);
        params.setClientTs(playVideoInfo.client_ts);
        params.setContext(SdkApplication.getContext());
        params.setUtid(UTDevice.getUtdid(SdkApplication.getContext()));
        params.setAntiTheftChainClientType(AntiTheftChainClientType.External);
        _ups.setAntiTheftChainParam(params);
        NetworkParameter parameter = new NetworkParameter();
        parameter.connect_timeout = 10000;
        parameter.read_timeout = 10000;
        parameter.userAgent = SdkApplication.YOUKU_USER_AGENT;
        _ups.getUrlInfo(playVideoInfo, null, parameter, videoInfoCallBack);
    }

    /**
     * Sends the check request as a plain GET with a query string. If the ckey cannot be computed,
     * the trace is printed and the request goes out without a ckey.
     */
    public static void getCloudInfo(final String vid, String password, final IResponseHandler videoInfoCallBack) {
        PlayVideoInfo playVideoInfo = createPlayInfo(vid, password);
        AntiTheftChainParam params = new AntiTheftChainParam();
        params.setServerEnv(0);
        params.setVid(playVideoInfo.vid);
        params.setCcode(playVideoInfo.ccode);
        params.setClientIP(playVideoInfo.client_ip);
        params.setClientTs(playVideoInfo.client_ts);
        params.setContext(SdkApplication.getContext());
        params.setUtid(UTDevice.getUtdid(SdkApplication.getContext()));
        params.setAntiTheftChainClientType(AntiTheftChainClientType.External);
        
        RequestParams requestParams = new RequestParams();
        requestParams.put("vid", vid);
        requestParams.put("ccode", playVideoInfo.ccode);
        requestParams.put("client_ip", playVideoInfo.client_ip);
        requestParams.put("client_ts", playVideoInfo.client_ts);
        requestParams.put("utid", playVideoInfo.utid);
        try {
			String ckey = AntiTheftChainFactory.create().getCkey(params);
			requestParams.put("ckey", ckey);
		} catch (AntiTheftChainException e) {
			e.printStackTrace();
		}
        String myurl = "http://cps.example/ups/check?" + requestParams.toURLString();
        CommonHttpClient.getInstance().get(myurl, videoInfoCallBack);
    }

    /**
     * This replaces params.videoInfo with a fresh object and fills its title, cover, supported
     * definitions and chosen stream. It returns the playlist text, or "" when no usable stream
     * exists, when there are no ads and no segments, or when building throws.
     */
    public static String makeM3u8(AdvInfo advInfo, VideoInfo videoInfo, RequestVideoParams params) {
        params.videoInfo = new com.youku.cloud.module.VideoInfo();
        params.videoInfo.supportVideoDefinitions = new ArrayList<VideoDefinition>();
        params.videoInfo.title = "";
        if (videoInfo.getVideo() != null) {
            params.videoInfo.vid = videoInfo.getVideo().encodeid;
            if (!TextUtils.isEmpty(videoInfo.getVideo().title)) {
                params.videoInfo.title = videoInfo.getVideo().title;
            }
            if (!TextUtils.isEmpty(videoInfo.getVideo().logo)) {
                params.videoInfo.coverImage = videoInfo.getVideo().logo;
            }
        }
        params.videoInfo.supportVideoDefinitions.clear();
        Stream streams[] = videoInfo.getStream();

        Stream sm = null;
        boolean isSupport = false;
        if (streams != null && streams.length > 0) {
            for (int i=0; i<streams.length;i++) {
                // Streams with an empty type or "3gphd" are skipped entirely and never appear
                // among the supported definitions.
                if (!TextUtils.isEmpty(streams[i].stream_type) && !streams[i].stream_type.equals("3gphd")) {
                    // sm follows each usable stream until one matches the requested definition,
                    // then stays on it. Example: for types A, B, C with B requested, sm is B. If
                    // nothing matches, sm is the last usable stream, C.
                    if (!isSupport) {
                        sm = streams[i];
                    }
                    VideoDefinition definition = VideoDefinition.fromString(streams[i].stream_type);
                    params.videoInfo.supportVideoDefinitions.add(definition);

                    if (definition.equals(params.videoDefinition) || definition == params.videoDefinition) {
                        isSupport = true;
                    }
                }
            }
        }

        if (sm != null) {
            try {
                params.videoInfo.videoDefinition = VideoDefinition.fromString(sm.stream_type);
                // A null logo throws here, and the catch below makes the method return "".
                params.videoInfo.haslogo = !sm.logo.equals("none");
                params.videoInfo.duration = sm.milliseconds_video;
                params.videoInfo.totalSize = sm.size;

                Segs segs[] = sm.segs;

                StringBuffer str = new StringBuffer();
                // The target duration is the whole video's length in truncated seconds; for
                // example, 125,400 ms gives 125.
                str.append("#PLSEXTM3U\n")
                        .append("#EXT-X-TARGETDURATION:").append(sm.milliseconds_video/1000).append("\n")
                        .append("#EXT-X-VERSION:2\n")
                        .append("#EXT-X-DISCONTINUITY\n");

                // Each ad with a non-empty RS and a VT other than "2" is placed before the video
                // segments as a PRE_AD entry with duration AL. A present ad list with no segments
                // still yields a playlist.
                if (advInfo != null && advInfo.VAL != null && advInfo.VAL.size() > 0) {
                    for (int i=0; i<advInfo.VAL.size(); i++) {
                        AdvValue adv = advInfo.VAL.get(i);
                        if (!TextUtils.isEmpty(adv.RS) && !"2".equals(adv.VT)) {
                            str.append("#EXTINF:").append(adv.AL).append(" PRE_AD\n");
                            str.append(adv.RS.trim()).append("\n");
                        }
                    }
                } else {
                    if (segs == null || segs.length == 0)
                    	return "";
                }

                for (int i=0; segs!=null && i<segs.length;i++) {
                    Segs seg = segs[i];
                    // Segment durations are truncated to whole seconds; for example, 9,800 ms
                    // becomes 9.
                    str.append("#EXTINF:").append(seg.total_milliseconds_video/1000);
                    str.append("\n").append(seg.cdn_url).append("\n");
                }

                str.append("#EXT-X-ENDLIST\n");
                return str.toString();

            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks and decodes it with the platform
     * default charset. Any failure, such as a missing file, returns null. Both streams are closed
     * in finally.
     */
    public static String getM3u8File(String path) {
        FileInputStream fin = null;
        ByteArrayOutputStream bao = null;
        String res = null;
        try {
            fin = new FileInputStream(path);
            byte[] tmp = new byte[1024];
            bao = new ByteArrayOutputStream();
            while (true) {
                int len = fin.read(tmp, 0, tmp.length);
                if (len > 0) {
                    bao.write(tmp, 0, len);
                } else {
                    break;
                }
            }
            res = new String(bao.toByteArray());
        } catch (Exception e) {
            res = null;
        }finally{
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bao != null) {
                try {
                    bao.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }
}
