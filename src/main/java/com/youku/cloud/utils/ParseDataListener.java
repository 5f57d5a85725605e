package com.youku.cloud.utils;

import com.alibaba.fastjson.JSON;
import com.youku.cloud.utils.http.async.IResponseHandler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * A response handler that parses a 200 body into T; a body that can't be parsed is a failure.
 * It is made as an anonymous subclass, which names T.
 */
public abstract class ParseDataListener<T> implements IResponseHandler {

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int statusCode, Map<String, List<String>> headers, String responseString) {
        // onSuccess gets any 2xx code, but only 200 is parsed. A 204 or 206 is reported as a
        // failure.
        if (statusCode != 200) {
            onFailure(statusCode, headers, responseString, null);
            return;
        }
        T obj;
        try {
            // Reads T from the anonymous subclass's generic superclass. A raw subclass, or one
            // that doesn't itself name T, makes the cast or the lookup fail, and that becomes
            // onFailure.
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            obj = JSON.parseObject(responseString, type);
        } catch (Exception e) {
            onFailure(statusCode, headers, responseString, e);
            return;
        }
        onParseDataSuccess(obj);
    }

    public void onParseDataSuccess(T obj) {
    }

    @Override
    public void onFailure(int statusCode, Map<String, List<String>> headers, String responseString, Throwable throwable) {
        Logger.e("ParseDataListener", "failure " + statusCode + " " + throwable);
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onFinished() {
    }
}
