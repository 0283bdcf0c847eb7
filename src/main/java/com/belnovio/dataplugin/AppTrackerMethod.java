/*
 * Reports app start and exit events to a bound local service when the third parameter switches
 * tracking on. params must hold exactly three items: the action, a start Date or interval, and the
 * switch; anything else is ignored. null is always returned.
 */
package com.belnovio.dataplugin;

import android.util.Log;

import com.belnovio.android.util.Utility;

import java.util.Date;

public final class AppTrackerMethod implements PluginMethod{

	@Override
	public final Object invoke(Object[] params) {
		if(null != params && params.length == 3){
			int action = Utility.parseInt(params[0]);
			boolean flag = Utility.parseBoolean(params[2]);// 开关
			switch(action){
				case 1:// 程序退出
				{
					if(flag){// 开关开启
						LocalServiceLogger logger =new LocalServiceLogger(Utility.getContext());
						boolean ready = logger.ensureConnected();
						if(ready){
							Date startDate = (Date)params[1];
							if(null != startDate){
								// Whole seconds since the start: a start 90,500 ms ago gives 90.
								int dur = (int)((new Date().getTime() - startDate.getTime())/1000);
								logger.reportDuration(dur);
								Log.i("AppTracker", "log end with dur: " + dur);
							}
						}
					}
				}
				break;
				case 2:// 程序开始
				{
					if(flag){// 开关开启
						LocalServiceLogger logger =new LocalServiceLogger(Utility.getContext());
						boolean ready = logger.ensureConnected();
						if(ready){
							logger.reportStart();
						}
					}
				}
				break;
				case 3:{// 更新时间间隔 
					int interval = Utility.parseInt(params[1]);
				}
			}
		}
		return null;
	}

}
