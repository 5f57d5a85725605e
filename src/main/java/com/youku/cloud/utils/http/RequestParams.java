/*
 * Collects the query parameters of a GET in insertion order and joins them into one query string,
 * passing every key and value through StringUtils.URLEncoder; a null value is kept as an empty
 * string, so its pair still appears as key=.
 */
package com.youku.cloud.utils.http;

import com.youku.cloud.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query parameters of a GET, kept in the order they were put.
 */
public class RequestParams {

    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    public void put(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        params.put(key, String.valueOf(value));
    }

    /**
     * For example "vid=XM1&title=a%20b" is given as "vid=XM1&title=a+b".
     */
    public String toURLString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes only between pairs, so no parameters give an empty string and a
            // single pair gets no leading ampersand.
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(StringUtils.URLEncoder(entry.getKey())).append("=").append(StringUtils.URLEncoder(entry.getValue()));
        }
        return sb.toString();
    }
}
