package com.jalronor.android;

import android.app.Application;

import com.belnovio.android.context.BaseAppContext;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.partner.PptvPartner;
import com.jalronor.android.partner.YoukuPartner;

/**
 * The application: creates the shared TvAppContext, which registers the app context with Utility,
 * sets up the partner players' SDKs (Youku, PPTV) from the partner plug-in, and owns the key tone
 * player that Cocos2dRootActivity drives.
 */
public class JalroNorApp extends Application {
	private SoundEffectPlayer soundEffectPlayer = null;

	@Override
	public void onCreate() {
		super.onCreate();
		if (BaseAppContext.getAppContext() == null) {
			BaseAppContext.setAppContext(new TvAppContext(this));
		}
		YoukuPartner.getInstance().initPlayerSdk(this);
		PptvPartner.getInstance().initPlayerSdk(this);
		soundEffectPlayer = new SoundEffectPlayer(this);
	}

	public final SoundEffectPlayer getPartnerManager() {
		return soundEffectPlayer;
	}

	/** The session of this process, the one BaseAppContext starts in onAppCreate. */
	public static String getSessionId() {
		BaseAppContext appContext = BaseAppContext.getAppContext();
		return appContext == null ? null : appContext.getAppSessionId();
	}
}
