/*
 * Sends ad tracking GETs through the shared CommonHttpClient with no handler, so each call returns
 * at once and its result is ignored. Most dispose methods take one url list from an ad and request
 * each url in it. disposeAdLoss instead builds a single request from its step, position and code.
 */
package com.youku.cloud.base;

import android.content.Context;

import com.youku.cloud.module.AdvValue;
import com.youku.cloud.utils.CommonHttpClient;
import com.youku.cloud.utils.http.RequestParams;

import java.util.List;

/**
 * Sends the ad stats, each a GET whose answer is not read.
 */
public class DisposableStatsUtils {

    /**
     * Reports a step of an ad request: step 1 asked, 2 answered, 3 shown; the code tells how.
     */
    public static void disposeAdLoss(Context context, int step, int position, int code) {
        RequestParams params = new RequestParams();
        params.put("v", UrlContainer.AD_LOSS_VERSION);
        params.put("step", step);
        params.put("position", position);
        params.put("code", code);
        CommonHttpClient.getInstance().get(UrlContainer.AD_LOSS_URL, params, null);
    }

    public static void disposeSU(AdvValue adv) {
        send(adv == null ? null : adv.SU);
    }

    public static void disposeSUS(AdvValue adv) {
        send(adv == null ? null : adv.SUS);
    }

    public static void disposeSUE(AdvValue adv) {
        send(adv == null ? null : adv.SUE);
    }

    public static void disposeVC(AdvValue adv) {
        send(adv == null ? null : adv.VC);
    }

    public static void disposeCUM(AdvValue adv) {
        send(adv == null ? null : adv.CUM);
    }

    public static void disposeCUM(List<String> cum) {
        send(cum);
    }

    /**
     * A null ad or a null list sends nothing. Null and empty entries are skipped, and the rest are
     * trimmed, so " u " is requested as "u". Each url is its own request on its own thread.
     */
    private static void send(List<String> urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (url != null && url.length() > 0) {
                CommonHttpClient.getInstance().get(url.trim());
            }
        }
    }
}
