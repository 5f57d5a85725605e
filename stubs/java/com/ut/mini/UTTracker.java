/*
 * Stand-in for the analytics service's tracker (stubs/): writes each hit to the log.
 */
package com.ut.mini;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class UTTracker {

    private final String appKey;

    UTTracker(String appKey) {
        this.appKey = appKey;
    }

    public void send(Map<String, String> hit) {
        Log.i("UTAnalytics", appKey + " " + new TreeMap<String, String>(hit));
    }
}
