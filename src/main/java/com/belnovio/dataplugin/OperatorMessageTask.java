/*
 * Queued by the plugin on the UI thread when no id was chosen; builds a message with one button
 * and hands it to the default content provider under code 104.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.util.OperatorHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the user why no page opened, picking the text from app version first, then operator.
 */
final class OperatorMessageTask implements Runnable
{
	final MiTvPlugin owner;
	final int operatorId;

	OperatorMessageTask(MiTvPlugin owner, int operatorId)
	{
		this.owner = owner;
		this.operatorId = operatorId;
	}

	@Override
	public final void run()
	{
		Map map = new HashMap();
		// The version check runs first, so an old app gets the version text even when an operator
		// id is known; unmatched ids get the last text.
		if (Utility.getVersionCode() < 104) map.put("msg", "需要1.1.4及以上版本才支持");
		else if(operatorId == OperatorHelper.OPERATOR_ICNTV) map.put("msg", "只有GITV的小米电视和盒子才能播放该节目");
		else if(operatorId == OperatorHelper.OPERATOR_GITV)map.put("msg", "只有ICNTV的小米电视和盒子才能播放该节目");
		else map.put("msg", "仅小米电视和盒子支持");
		map.put("button1", "确定");
		// With no default provider, nothing is shown.
		if (BaseContentProvider.Default != null)
			BaseContentProvider.Default.getData(104, map);
	}
}
