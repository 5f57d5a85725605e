/*
 * Callback that is given the AdvInfo of a pause ad.
 */
package com.youku.cloud.base;

import com.youku.cloud.module.AdvInfo;

public interface OnPauseAdvGetListener {
    void onPauseAdvGet(AdvInfo advInfo);
}
