/*
 * Replacement for the download library (stubs/): what a download task reports.
 */
package com.youku.download;

public interface DownLoadTaskListener {
    void onUrlGone(String vid);

    void onTimeout(String vid);

    void onStart(String vid);

    /** progress is the fraction done, speed in bytes a second */
    void onProgress(String vid, double progress, double speed);

    void onIndexUpdate(String vid, int curIndex, int totalIndex, long totalBytes);

    void onPrepared(String vid);

    void onFinshed(String vid);

    void onCancelled(String vid);

    void onError(String vid, int errorcode, Exception e);
}
