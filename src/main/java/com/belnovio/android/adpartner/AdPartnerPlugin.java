package com.belnovio.android.adpartner;

import android.content.Context;
import android.view.ViewGroup;

import com.belnovio.android.extend.ad.AdLoadListener;
import com.belnovio.android.extend.ad.AdStatusListener;
import com.belnovio.android.extend.ad.BaseAdPartner;
import com.belnovio.android.plugin.IPartnerPlugin;
import com.belnovio.android.util.Utility;

import java.util.Map;

/**
 * The partner the host creates by name from adpartnersdk.jar (AdPartnerManager,
 * PluginFactory.getStartupAdPartnerPlugin). "loadAd" starts the start-up ad through
 * StartupAdStratege, which rotates the splash partners; "alivehandler" passes the app's status
 * (3 resumed, 4 paused, 5 destroyed) on to that ad.
 */
public class AdPartnerPlugin implements IPartnerPlugin {
	private static final String LOG_TAG = "AdPartnerPlugin";
	private Context mContext = null;
	private BaseAdPartner mStartupAd = null;

	public AdPartnerPlugin() {
	}

	@Override
	public void init(Object[] params) {
		if (params != null && params.length > 0 && params[0] instanceof Context) {
			mContext = (Context) params[0];
		}
	}

	@Override
	public void unInit() {
		endStartupAd();
		mContext = null;
	}

	/**
	 * The jar's version, the one AdPartnerDelegate reports.
	 */
	@Override
	public int getVersion() {
		return 201804200;
	}

	@Override
	public void destory() {
		unInit();
	}

	@Override
	public boolean hasMethod(String method) {
		return "loadAd".equals(method) || "alivehandler".equals(method);
	}

	/**
	 * loadAd: {placeId, context, prefix, AdLoadListener, AdStatusListener, ad container}; returns
	 * the started ad. The previous start-up ad is ended first. Other names return null.
	 */
	@Override
	public Object callMethod(String method, Object[] params) {
		if ("loadAd".equals(method) && params != null && params.length >= 6) {
			String placeId = (String) params[0];
			Context context = params[1] instanceof Context ? (Context) params[1] : mContext;
			AdLoadListener loadListener = (AdLoadListener) params[3];
			AdStatusListener statusListener = (AdStatusListener) params[4];
			ViewGroup container = (ViewGroup) params[5];
			Utility.LogD(LOG_TAG, "loadAd " + placeId);

			endStartupAd();
			StartupAdStratege startupAd = new StartupAdStratege(context);
			startupAd.initPartner();
			mStartupAd = startupAd;
			startupAd.loadAd(placeId, container, loadListener, statusListener);
			return startupAd;
		}
		return null;
	}

	@Override
	public Object callMethodWithMap(String method, Map<String, Object> params) {
		if ("alivehandler".equals(method) && params != null && params.containsKey("status")) {
			int status = Utility.parseInt(params.get("status"));
			if (mStartupAd != null) {
				if (status == 3) {
					mStartupAd.onResume();
				} else if (status == 4) {
					mStartupAd.onPause();
				} else if (status == 5) {
					endStartupAd();
				}
			}
		}
		return null;
	}

	private void endStartupAd() {
		if (mStartupAd != null) {
			mStartupAd.onDestroy();
			mStartupAd = null;
		}
	}
}
