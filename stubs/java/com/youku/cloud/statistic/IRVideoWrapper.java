/*
 * Stand-in for the third-party audience measurement service (stubs/): writes each event to the
 * log.
 */
package com.youku.cloud.statistic;

import android.content.Context;
import android.util.Log;

public class IRVideoWrapper {

    public static void videoPlay(Context context, String vid, String psid, long duration) {
        Log.i("IRVideo", "play vid=" + vid + " psid=" + psid + " duration=" + duration);
    }

    public static void videoEnd(Context context, String vid, String psid, long duration, int progress) {
        Log.i("IRVideo", "end vid=" + vid + " psid=" + psid + " duration=" + duration + " progress=" + progress);
    }
}
