/*
 * Receives the size and configuration changes that YoukuRelativeLayout forwards.
 */
package com.youku.cloud.player;

import android.content.res.Configuration;

public interface YoukuRelativeListener {
    void onSizeChanged(int w, int h, int oldw, int oldh);

    void onConfigurationChanged(Configuration newConfig);
}
