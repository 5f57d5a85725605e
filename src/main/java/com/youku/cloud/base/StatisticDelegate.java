/*
 * Implements IStatisticDelegate.init by running AntiTheftChainUtUtil.ut3init on the application
 * and then sending Track's start-up event.
 */
package com.youku.cloud.base;

import android.app.Application;

import com.youku.cloud.statistic.IStatisticDelegate;
import com.youku.upsplayer.util.AntiTheftChainUtUtil;

public class StatisticDelegate implements IStatisticDelegate{

	@Override
	public void init(Application app) {
		AntiTheftChainUtUtil.ut3init(app);
		Track.init();
	}

}
