/*
 * Result of a custom-info request: the parsed CustomInfo, or a failure.
 */
package com.youku.cloud.utils;

import com.youku.cloud.module.CustomInfo;

public interface IPlayerCustomCallback {
    void onSuccess(CustomInfo customInfo);

    void onFailed();
}
