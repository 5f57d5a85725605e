/*
 * Opens a url in whichever app handles ACTION_VIEW for it, then tells the optional callback
 * whether that start threw. A null or empty url is a failure, and so is having no app to handle
 * it. Success means only that the activity was started.
 */
package com.youku.cloud.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens an ad's page in the browser.
 */
public class AdDetailHelper {

    private Context context;

    public AdDetailHelper(Context context) {
        this.context = context;
    }

    public void showInBrowser(String url, OnShowAdvInBrowserResult result) {
        try {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("no url");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // This flag is needed when the context is not an Activity, such as an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            if (result != null) {
                result.onFail();
            }
            return;
        }
        if (result != null) {
            result.onSuccess();
        }
    }

    public interface OnShowAdvInBrowserResult {
        void onSuccess();

        void onFail();
    }
}
