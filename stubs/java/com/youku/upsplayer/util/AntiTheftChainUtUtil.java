/*
 * Replacement for the play-info client (stubs/): sends the anti-theft logs through the analytics
 * stand-in.
 */
package com.youku.upsplayer.util;

import android.app.Application;

import com.ut.device.UTDevice;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;
import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.upsplayer.module.UtAntiTheaftBean;

import java.util.HashMap;
import java.util.Map;

public class AntiTheftChainUtUtil {

    private static final String APP_KEY = "antitheftchain";

    private static String utdid = "";

    public static void ut3init(Application app) {
        utdid = UTDevice.getUtdid(app);
    }

    public static void utlog(AntiTheftChainClientType clientType, String logType, UtAntiTheaftBean bean) {
        utlogbyAppKey(clientType, logType, bean, APP_KEY);
    }

    public static void utlogbyAppKey(AntiTheftChainClientType clientType, String logType, UtAntiTheaftBean bean,
                                     String appKey) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("client_type", String.valueOf(clientType));
        args.put("utdid", utdid);
        if (bean != null) {
            args.put("vid", bean.vid);
            args.put("ccode", bean.ccode);
            args.put("ckey", bean.ckey);
            args.put("psid", bean.psid);
            args.put("ckey_error", String.valueOf(bean.isCkeyError));
        }
        UTAnalytics.getInstance().getTrackerByAppkey(appKey)
                .send(new UTOriginalCustomHitBuilder("antitheftchain", 19999, logType, "", "", args).build());
    }
}
