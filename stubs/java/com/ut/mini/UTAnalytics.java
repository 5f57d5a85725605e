/*
 * Stand-in for the analytics service (stubs/): its trackers write each hit to the log.
 */
package com.ut.mini;

public class UTAnalytics {

    private static final UTAnalytics instance = new UTAnalytics();

    public static UTAnalytics getInstance() {
        return instance;
    }

    public UTTracker getTrackerByAppkey(String appKey) {
        return new UTTracker(appKey);
    }
}
