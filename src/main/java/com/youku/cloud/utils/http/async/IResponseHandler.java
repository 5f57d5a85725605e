package com.youku.cloud.utils.http.async;

import java.util.List;
import java.util.Map;

/**
 * The answer to a request of CommonHttpClient, on the main thread: onStart, then one of success,
 * failure or timeout, then onFinished. A failure without an answer has the status -1.
 */
public interface IResponseHandler {
    void onStart();

    void onSuccess(int statusCode, Map<String, List<String>> headers, String responseString);

    void onFailure(int statusCode, Map<String, List<String>> headers, String responseString, Throwable throwable);

    /**
     * Called in place of onFailure, so a timeout never also reaches onFailure.
     */
    void onTimeout();

    void onFinished();
}
