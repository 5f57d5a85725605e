/*
 * Runs each GET on a new thread of its own and reports back through the main looper, so a
 * handler's callbacks never run on the worker. On the main thread the order is onStart, then one
 * of onSuccess, onFailure or onTimeout, then onFinished. They keep that order because all of them
 * go through the same queue. One shared instance is made lazily under a lock.
 */
package com.youku.cloud.utils;

import android.os.Handler;
import android.os.Looper;

import com.youku.cloud.utils.http.RequestParams;
import com.youku.cloud.utils.http.async.IResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * GET requests on a worker thread; the handler hears of them on the main thread. Without a
 * handler the answer is dropped.
 */
public class CommonHttpClient {

    /**
     * 15 seconds, used as both the connect and the read timeout.
     */
    private static final int TIME_OUT = 15 * 1000;

    private static CommonHttpClient instance;

    /**
     * synchronized, so two threads calling this together cannot create two instances.
     */
    public static synchronized CommonHttpClient getInstance() {
        if (instance == null) {
            instance = new CommonHttpClient();
        }
        return instance;
    }

    public void get(String url) {
        get(url, null, null);
    }

    public void get(String url, IResponseHandler handler) {
        get(url, null, handler);
    }

    /**
     * The params are appended to the url, after a "?" or "&" unless it already ends with one.
     */
    public void get(String url, RequestParams params, final IResponseHandler handler) {
        // Examples: "a?x=1" with params "y=2" becomes "a?x=1&y=2", "a" becomes "a?y=2", "a?"
        // becomes "a?y=2", and empty params leave the url unchanged.
        String query = params == null ? "" : params.toURLString();
        if (query.length() > 0 && !url.endsWith("?") && !url.endsWith("&")) {
            query = (url.contains("?") ? "&" : "?") + query;
        }
        final String requestUrl = url + query;
        // Created on the calling thread but bound to the main looper, so posts from the worker
        // thread run on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (handler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onStart();
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(requestUrl).openConnection();
                    conn.setConnectTimeout(TIME_OUT);
                    conn.setReadTimeout(TIME_OUT);
                    conn.setRequestProperty("User-Agent", SdkApplication.YOUKU_USER_AGENT);
                    final int code = conn.getResponseCode();
                    final Map<String, List<String>> headers = conn.getHeaderFields();
                    // Codes below 400 are read from the input stream and 400 and above from the
                    // error stream, so a failing server's body still reaches onFailure.
                    final String body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            // Only 2xx reaches onSuccess. Any other code, 3xx included, goes to
                            // onFailure with its code, headers and body and no throwable.
                            if (code >= 200 && code < 300) {
                                handler.onSuccess(code, headers, body);
                            } else {
                                handler.onFailure(code, headers, body, null);
                            }
                        }
                    };
                } catch (SocketTimeoutException e) {
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            handler.onTimeout();
                        }
                    };
                } catch (final Exception e) {
                    // Any other failure, such as a malformed url or a dropped connection, is
                    // logged and then reported as code -1 with no headers and no body.
                    Logger.e("CommonHttpClient", requestUrl + " " + e);
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure(-1, null, null, e);
                        }
                    };
                } finally {
                    // Runs on every path; by this point the body has already been read in full.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (handler != null) {
                    mainHandler.post(answer);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFinished();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads the whole stream into memory and decodes it as UTF-8. A null stream, which
     * getErrorStream can return, reads as "". The stream is closed even if reading fails, and the
     * IOException passes on to the caller's catch.
     */
    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
