/*
 * Implemented to start statistics collection for the running Application.
 */
package com.youku.cloud.statistic;

import android.app.Application;

public interface IStatisticDelegate {
    void init(Application app);
}
