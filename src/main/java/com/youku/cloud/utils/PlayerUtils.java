/*
 * Two helpers that read through the context SdkApplication keeps, so both need that context to be
 * set.
 */
package com.youku.cloud.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PlayerUtils {

    public static int dip2px(float dp) {
        float density = SdkApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds the result: 3dp at density 1.5 is 4.5, which gives 5.
        return (int) (dp * density + 0.5f);
    }

    public static boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) SdkApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
