package com.belnovio.uiplugin.player;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.extend.ad.AdExtendHelper;
import com.belnovio.android.extend.ad.AdImageResource;
import com.belnovio.android.extend.ad.AdItem;
import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.extend.ad.AdResource;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad of the exercise result page (AdPosition.PExercise). getAd asks the ad server for the
 * sports video's ad when it starts playing and downloads its image; startAd gives the result page
 * the image and sends its show log; endAd sends how long it was shown when the exercise ends;
 * clearAd drops an ad whose image can't be shown.
 */
public class AdManager {
	private static final String LOG_TAG = "SportsAdManager";
	private static AdItem mAdItem = null;
	private static long mRequestTime = 0;

	public static synchronized void getAd(final int sportsVideoId) {
		mAdItem = null;
		final long requestTime = System.currentTimeMillis();
		mRequestTime = requestTime;
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				String url = String.format("http://%s/getad.aspx?p=%s&sportid=%d&%s", BaseSetting.getServerDomain(),
						AdPosition.PExercise.name().toLowerCase(), sportsVideoId, BaseSetting.getArguments());
				Utility.LogD(LOG_TAG, "request " + url);
				JSONObject json = HttpRequest.httpRequestJSONObject(url);
				JSONArray ads = JsonUtil.getJsonArray(json, "ads");
				if (ads == null || ads.length() == 0) {
					return;
				}
				AdItem item = new AdItem(JsonUtil.getJsonObject(ads, 0));
				item.downloadRes();
				synchronized (AdManager.class) {
					// an answer for an exercise that ended or started over meanwhile is dropped
					if (requestTime == mRequestTime) {
						mAdItem = item;
					}
				}
			}
		});
	}

	/**
	 * The local file of the ad's first downloaded image, or null when there is none (yet).
	 */
	public static synchronized String startAd() {
		if (mAdItem == null) {
			return null;
		}
		for (AdResource res : mAdItem.resources) {
			if (res instanceof AdImageResource && res.isResReady()) {
				mAdItem.startTime = System.currentTimeMillis();
				AdExtendHelper.sendAdLog(res.logUrl);
				return ((AdImageResource) res).localPath;
			}
		}
		return null;
	}

	public static synchronized void clearAd() {
		mAdItem = null;
	}

	public static synchronized void endAd() {
		if (mAdItem != null && mAdItem.startTime > 0) {
			mAdItem.endTime = System.currentTimeMillis();
			AdExtendHelper.sendAdLog(Utility.appendUrlQuery(mAdItem.logUrl, "duration=" + (mAdItem.endTime - mAdItem.startTime)));
		}
		mAdItem = null;
		mRequestTime = 0;
	}
}
