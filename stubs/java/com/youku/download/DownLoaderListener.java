/*
 * Replacement for the download library (stubs/): what the app hears of its downloads.
 */
package com.youku.download;

public interface DownLoaderListener {
    void onPrepared(String vid, long totalByte, int totalSec, int videoQuality);

    void onStart(String vid);

    void onProgress(String vid, double progress, double speed);

    void onFinshed(String vid);

    void onTimeout(String vid);

    void onError(String vid, int errorcode, Exception e);

    void onCancelled(String vid);

    void onDelete(String vid);
}
