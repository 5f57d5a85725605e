/*
 * Builds the request URLs the player uses: the signed custom-settings URL, the ad request URL and
 * the token-consume URL. Two static clock offsets, TIMESTAMP and CUSTOMTIMESTAMP, are added to
 * device time before signing. PlayerCustomInfoManager updates CUSTOMTIMESTAMP from the server's
 * Date header. Device statistics are built once into the static statistic string and appended to
 * each ad URL. getTextEncoder URL-encodes device strings for query values.
 */
package com.youku.cloud.base;

import android.os.Build;
import android.text.TextUtils;

import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuProfile;
import com.youku.cloud.utils.DeviceInfo;
import com.youku.cloud.utils.Logger;
import com.youku.cloud.utils.SessionUnitil;
import com.youku.cloud.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlContainer {

	private static final String TAG = UrlContainer.class.getSimpleName();
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    
    public static final String OFFICIAL_YOUKU_AD_DOMAIN = "http://ad.api.3g.youku.com";
    public static final String YOUKU_SECRET = "YOUR_YOUKU_SECRET";
    private static final String SECRET_TYPE = "md5";
    /***播放流量统计参数*/
    public static String statistic;
    public static String verName = "6.2.0.1";
    /**
     * Seconds added to device time in getSignedParameter's _t_ value.
     */
    public static long TIMESTAMP = 0;
    /**
     * Seconds added to device time in getPlayerCustomInfoURL; PlayerCustomInfoManager sets it to
     * server time minus device time when they drift apart by more than 300 s.
     */
    public static long CUSTOMTIMESTAMP = 0;

    //优酷官方测播放器定制信息
    public static final String PLAYER_CONFIG_API = "https://api.youku.com/players/custom.json";

    //优酷消费验证token
    public static final String  PLAYER_CONSUME_API = "https://api.youku.com/players/consume.json";

    public static final String CLB_DOMAIN = "http://gm.mmstat.com/yt/youkuclb.beats.gif";
    
    /**
     * 获取播放器config信息URL
     */
    public static String getPlayerCustomInfoURL(String vid) {

        String client_secret = YoukuProfile.CLIENT_SECRET;
        // Seconds since the epoch, shifted to the server clock by the stored offset.
        long time = System.currentTimeMillis() / 1000 + CUSTOMTIMESTAMP;
        String _embsig = StringUtils.md5(vid + "_" + time + "_" + client_secret);
        // Example: vid "abc" at time 1500 gives "1_1500_" followed by md5("abc_1500_" + client
        // secret).
        String embsig = "1_" + time + "_" + _embsig;
        Logger.d(TAG, "embsig: " + embsig);
        String ckey = "";

        StringBuilder sb = new StringBuilder();
        // The vid is appended without URL encoding, and ckey is sent empty.
        sb.append(PLAYER_CONFIG_API)
                .append("?")
                .append("client_id=")
                .append(YoukuProfile.CLIENT_ID)
                .append("&type=android")
                .append("&version=")
                .append(2017032101)
                .append("&video_id=")
                .append(vid)
                .append("&embsig=")
                .append(embsig)
                .append("&ckey=")
                .append(ckey);
        return sb.toString();
    }
    
    public static final String AD_LOSS_VERSION = "1";
    
    public static final String AD_LOSS_URL = "http://count.atm.youku.com/mlog?";

    public static final int AD_LOSS_CODE100 = 100;
    public static final int AD_LOSS_CODE101 = 101;
    public static final int AD_LOSS_CODE200 = 200;
    public static final int AD_LOSS_CODE201 = 201;
    public static final int AD_LOSS_CODE202 = 202;
    public static final int AD_LOSS_CODE204 = 204;
    public static final int AD_LOSS_CODE205 = 205;
    public static final int AD_LOSS_CODE300 = 300;
    public static final int AD_LOSS_CODE301 = 301;

    public static final int AD_LOSS_STEP1 = 1;
    public static final int AD_LOSS_STEP2 = 2;
    public static final int AD_LOSS_STEP3 = 3;
    
    /**
     * 获取视频 adv 信息
     * 
     * @param vid
     * @param videoDefinition
     * @param isFullscreen
     * @return URL
     */
    public static String getVideoAdv(String atm, String vid,
			VideoDefinition videoDefinition, boolean isFullscreen, int position) {
		// adv请求的action
		String action = "/adv";
		// The device statistics are built on the first call only; later calls reuse the cached
		// string.
		if (TextUtils.isEmpty(statistic)) {
			initStatisticsParameter();
		}
		String dq = null;
		// A quality hint dq is added only for position 7. The switch needs a non-null
		// videoDefinition there, because switching on a null enum throws NullPointerException.
		if (position == 7) {
			switch (videoDefinition) {
			case VIDEO_HD2:
				dq = "hd2";
				break;
			case VIDEO_HD:
				dq = "mp4";
				break;
			default:
				dq = "flv";
				break;
			}
		}
		StringBuilder sb = new StringBuilder();
		// getSignedParameter returns "/adv?..." with the query already started, so every later
		// parameter begins with '&'. Brand, model and OS release are URL-encoded, while vid and
		// atm are appended as given.
		sb.append(OFFICIAL_YOUKU_AD_DOMAIN)
				.append(getSignedParameter(METHOD_GET, action))
				.append("&vid=")
				.append(vid)
				.append("&site=1&position=")
				.append(position)
				.append("&is_fullscreen=")
				.append(isFullscreen ? 1 : 0)
				.append("&player_type=")
				.append("mdevice")
				.append("&sessionid=")
				.append(SessionUnitil.playEvent_session)
				.append("&device_type=")
				.append(DeviceInfo.getBT())
				.append("&device_brand=")
				.append(getTextEncoder(Build.BRAND))
				.append("&net=")
				.append(DeviceInfo.getNetType())
				.append("&mdl=")
				.append(getTextEncoder(Build.MODEL))
				.append("&dvw=")
				.append(DeviceInfo.getScreenWidth())
				.append("&dvh=")
				.append(DeviceInfo.getScreenHeight())
				.append("&dprm=")
				.append(DeviceInfo.getDprm())
				.append("&osv=")
				.append(getTextEncoder(Build.VERSION.RELEASE))
				.append("&aid=")
				.append(DeviceInfo.getAndroidId())
				.append("&aw=")
				.append("a")
				.append("&rst=")
				.append(position == 10 ? "" : "flv")
				.append("&noqt=")
				.append(0)
				.append(dq == null ? "" : "&dq=" + dq)
				.append("&version=")
				.append("1.0")
				.append("&vc=")
				.append("0").append("&")
				.append(statistic).append("&atm=").append(atm)
				.append("&partnerid=").append(YoukuProfile.CLIENT_ID);
		return sb.toString();
	}

    /**
     * 获取播放器消费token的URL
     */
    public static String getPlayerConsumeTokenUrl(String token) {
        // The token is appended as given, without URL encoding.
        Logger.d(TAG, "token: " + token);
        StringBuilder sb = new StringBuilder();
        sb.append(PLAYER_CONSUME_API)
                .append("?")
                .append("token=")
                .append(token);
        return sb.toString();
    }
  /**
   * guid and operator are left out when empty, while mac, imei, ver and network are always
   * appended.
   */
  private static void initStatisticsParameter() {
        StringBuilder s = new StringBuilder();
        s.append("pid=").append(YoukuProfile.PID);
        if (!TextUtils.isEmpty(DeviceInfo.getGUID())) {
            s.append("&guid=").append(DeviceInfo.getGUID());
        }
        s.append("&mac=").append(DeviceInfo.getMac())
                .append("&imei=").append(DeviceInfo.getIMEI())
                .append("&ver=").append(verName)
        ;
        if (!TextUtils.isEmpty(DeviceInfo.getOperator())) {
            s.append("&operator=").append(DeviceInfo.getOperator());
        }
        s.append("&network=").append(DeviceInfo.getNetworktype());
        statistic = s.toString();
        Logger.d("PlayFlow", "URL请求的statistic #getStatisticsParameter-->" + statistic);
    }
    
    /**
     * 加签操作，变成最终请求路径。
     * 如"/adv"，将成为"/adv?_t_=1402914295&e=md5&_s_=..."这样的路径。
     *
     * @param relativePath For example, "/adv"
     * @return 加签后的路径
     */
    public static String getSignedParameter(String requestMethod, String relativePath) {
    	
        // _t_ is device seconds plus TIMESTAMP, and it is both sent and signed so the two values
        // match.
        String _t_ = String.valueOf(System.currentTimeMillis() / 1000 + TIMESTAMP);
        // Example: GET on "/adv" at 1000 signs md5("GET:/adv:1000:" + YOUKU_SECRET).
        String num_raw = requestMethod + ":" + relativePath + ":" + _t_ + ":" + YOUKU_SECRET;
        String _s_ = StringUtils.md5(num_raw);

        StringBuilder sb = new StringBuilder();
        sb.append(relativePath).append("?");
        sb.append("_t_=").append(_t_);
        sb.append("&e=").append(SECRET_TYPE);
        sb.append("&_s_=").append(_s_);
        return sb.toString();
    }


    /**
     * Returns "" for null or empty input and the UTF-8 URL encoding otherwise, so "A B" becomes
     * "A+B". If encoding throws, the original text is returned.
     */
    public static String getTextEncoder(String text){
		String encode = text;
		if(text == null || "".equals(text)){
			return "";
		}
		else{
			try {
				encode = URLEncoder.encode(text, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}catch (NullPointerException e) {
	            e.printStackTrace();
	        }
		}
		return encode;
	}
}
