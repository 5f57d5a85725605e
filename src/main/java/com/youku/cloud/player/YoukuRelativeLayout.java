/*
 * A RelativeLayout that forwards its size and configuration changes to one registered listener,
 * after the superclass call. With no listener set, the events are handled as usual. Setting a new
 * listener replaces the old one, and null unregisters it.
 */
package com.youku.cloud.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The player's root layout: reports its size and configuration changes to the player.
 */
public class YoukuRelativeLayout extends RelativeLayout {

    private YoukuRelativeListener youkuRelativeListener;

    public YoukuRelativeLayout(Context context) {
        super(context);
    }

    public YoukuRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setYoukuRelativeListener(YoukuRelativeListener youkuRelativeListener) {
        this.youkuRelativeListener = youkuRelativeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (youkuRelativeListener != null) {
            youkuRelativeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (youkuRelativeListener != null) {
            youkuRelativeListener.onConfigurationChanged(newConfig);
        }
    }
}
