package com.youku.cloud.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.youku.cloud.base.StatisticDelegate;

/**
 * The library's application: keeps the context for the library, sets up the image loader the
 * pause ad uses, and starts the statistics.
 */
public class SdkApplication extends Application {

    /**
     * Built once, when the class loads, from the OS release and model. CommonHttpClient sends it
     * with every request.
     */
    public static final String YOUKU_USER_AGENT = "CloudPlayer;6.2.0.1;Android;" + Build.VERSION.RELEASE + ";" + Build.MODEL;

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the code on the lines below already finds the context.
        context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        new StatisticDelegate().init(this);
    }

    public static Context getContext() {
        return context;
    }
}
