/*
 * Replacement for the download library (stubs/): downloads each item's url into its file on a
 * worker thread, skipping items whose file is already whole, and reports on the main thread.
 */
package com.youku.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

public class DownLoadTask {

    private static final int TIME_OUT = 15 * 1000;

    private final InnerDownInfo info;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownLoadTaskListener listener;
    private volatile boolean stoped = false;

    public DownLoadTask(InnerDownInfo info) {
        this.info = info;
    }

    public void setTaskListener(DownLoadTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Asks a running task to end; it reports onCancelled.
     */
    public void setStoped(boolean stoped) {
        this.stoped = stoped;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        final String vid = info.getVid();
        post(new Runnable() {
            public void run() {
                listener.onStart(vid);
            }
        });
        List<InnerDownItem> items = info.getDownLoadItems();
        long total = Math.max(1, info.getTotalByte());
        long done = 0;
        long fetched = 0;
        long startTime = System.currentTimeMillis();
        try {
            for (int i = 0; i < items.size(); i++) {
                InnerDownItem item = items.get(i);
                File file = new File(item.getFileName());
                if (file.exists() && file.length() == item.getContentLength()) {
                    done += file.length();
                    continue;
                }
                if (stoped) {
                    cancelled(vid);
                    return;
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(item.getUrl()).openConnection();
                conn.setConnectTimeout(TIME_OUT);
                conn.setReadTimeout(TIME_OUT);
                int code = conn.getResponseCode();
                if (code == 403 || code == 404 || code == 410) {
                    conn.disconnect();
                    post(new Runnable() {
                        public void run() {
                            listener.onUrlGone(vid);
                        }
                    });
                    return;
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    throw new IOException("HTTP " + code + " for " + item.getUrl());
                }
                long itemBytes = 0;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        if (stoped) {
                            break;
                        }
                        out.write(buf, 0, len);
                        itemBytes += len;
                    }
                } finally {
                    out.close();
                    in.close();
                    conn.disconnect();
                }
                if (stoped) {
                    file.delete();
                    cancelled(vid);
                    return;
                }
                done += itemBytes;
                fetched += itemBytes;
                final double progress = Math.min(1.0, done / (double) total);
                final double speed = fetched * 1000.0 / Math.max(1, System.currentTimeMillis() - startTime);
                final int index = i;
                final int count = items.size();
                final long bytes = itemBytes;
                post(new Runnable() {
                    public void run() {
                        listener.onProgress(vid, progress, speed);
                        listener.onIndexUpdate(vid, index, count, bytes);
                    }
                });
            }
            post(new Runnable() {
                public void run() {
                    listener.onFinshed(vid);
                }
            });
        } catch (SocketTimeoutException e) {
            post(new Runnable() {
                public void run() {
                    listener.onTimeout(vid);
                }
            });
        } catch (final Exception e) {
            post(new Runnable() {
                public void run() {
                    listener.onError(vid, -1, e);
                }
            });
        }
    }

    private void cancelled(final String vid) {
        post(new Runnable() {
            public void run() {
                listener.onCancelled(vid);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
