/*
 * Posts a notice through the default content provider under request code 104, with a title chosen
 * by whether the version code reaches 104 plus one button label; nothing happens without a
 * provider.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Map;

final class MitvNoticeTask implements Runnable {
	final MitvLauncher owner;

	MitvNoticeTask(MitvLauncher owner) {
		this.owner = owner;
	}

	public final void run() {
		Map<String, String> map = new HashMap<String, String>();
		if (Utility.getVersionCode() >= 104) {
			map.put("title", "仅小米电视和盒子支持");
		} else {
			map.put("title", "需要1.1.4及以上版本才支持");
		}
		map.put("button1", "确定");
		if (BaseContentProvider.Default != null) {
			BaseContentProvider.Default.getData(104,
					map);
		}
	}
}
