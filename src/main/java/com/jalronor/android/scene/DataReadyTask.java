/*
 * Background follow-up to native data parsing. It reports the native result code as an analytics
 * event. When that code shows the data was an empty array, empty, badly formatted or unparsable,
 * it deletes the URL's cached WebVideoData so a later request does not reuse it.
 * BaseScene.dataReadyAsync creates it only for freshly downloaded data.
 */
package com.jalronor.android.scene;

import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.model.DataResultCode;

final class DataReadyTask implements Runnable {

	final BaseScene scene;
	final int resultCode;
	final String url;
	/**
	 * The extra value of the original data request; a value of 2 from a SearchScene protects
	 * empty-array results from deletion.
	 */
	final int sourceType;
	
	DataReadyTask(BaseScene activityClass, int resultCode, String url, int sourceType) {
		this.scene = activityClass;
		this.resultCode = resultCode;
		this.url = url;
		this.sourceType = sourceType;
	}
	
	@Override
	public void run() {
		AnalyticsHelper.onEvent(scene.activity, "DataReadyResult", DataResultCode.toString(resultCode));
		if (resultCode == DataResultCode.RESULT_CODE_ARRAYEMPTY || resultCode == DataResultCode.RESULT_CODE_EMPTY || resultCode == DataResultCode.RESULT_CODE_FORMATERROR || resultCode == DataResultCode.RESULT_CODE_PARSERERROR) {
			// With no URL there is no cache entry to delete.
			if (!Utility.stringIsEmpty(url)) {
				// Skips deleting the cache for an empty array from a SearchScene when the source type
				// is 2, and for an empty array on filter (shai_xuan) URLs.
				if (resultCode == DataResultCode.RESULT_CODE_ARRAYEMPTY && sourceType == 2 && scene instanceof SearchScene)
					return;
				if (resultCode == DataResultCode.RESULT_CODE_ARRAYEMPTY && url.contains("nav=shai_xuan"))
					return;
				CacheManager.deleteCacheForUrl(url, CacheManager.CacheDataType.WebVideoData);
			}
		}
	}

}
