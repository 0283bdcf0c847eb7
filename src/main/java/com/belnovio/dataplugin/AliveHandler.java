/*
 * Turns host status reports into YkPlayManager scheduling calls. Constructing the handler always
 * schedules a start. handleStatus asks for a UI start on status 2, or a plain start on status 1 or
 * 5.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.util.Utility;

import java.util.Map;

/**
 * Restarts the scheduled work when the host reports a status change.
 */
public final class AliveHandler implements DataHandler {
	public AliveHandler(){
		YkPlayManager.scheduleStart();
	}

	@Override
	public final Object invoke(Object[] argsList) {
		return null;
	}

	@Override
	public final Object handleStatus(Map data) {
		if (data == null) {
			return null;
		}

		try {
			// Any other status, a null map, or a parse error caught below schedules nothing. Both
			// entry points always return null.
			int status = Utility.parseInt(data.get("status"));
			switch (status) {
			case 2:
				YkPlayManager.scheduleUiStart();
				break;
			case 1:
			case 5:
				YkPlayManager.scheduleStart();
				break;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return null;
	}

}
