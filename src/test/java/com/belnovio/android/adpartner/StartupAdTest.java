package com.belnovio.android.adpartner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.belnovio.android.extend.ad.AdLoadListener;
import com.belnovio.android.extend.ad.AdStatusListener;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start-up ad of adpartnersdk.jar's AdPartnerPlugin ends with the app: its start-up ad, once
 * the app reports it is gone, answers the splash no more (the splash's way to it is in SplashViewTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television-notouch")
public class StartupAdTest {
	private final List<Object> answers = new ArrayList<Object>();

	private final AdLoadListener loadListener = new AdLoadListener() {
		@Override
		public void onAdSuccess(Object partner, Object adObject) {
			answers.add(adObject);
		}

		@Override
		public void onAdFailed(Object partner, int errorCode, Object adObject) {
			answers.add(adObject);
		}
	};

	private final AdStatusListener statusListener = new AdStatusListener() {
		public void onAdCountDown(Object partner, Object adObject) {}
		public void onAdCompleted(Object partner, Object adObject) {}
		public void onAdShow(Object partner, boolean isResShow, Object adObject) {}
		public void onAdClicked(Object partner, Object adObject) {}
	};

	@Before
	public void setUp() {
		Utility.setContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void appDestroyedEndsTheStartupAdBeforeItsAnswer() {
		AdPartnerPlugin plugin = new AdPartnerPlugin();
		Application app = RuntimeEnvironment.getApplication();
		plugin.init(new Object[] {app});
		plugin.callMethod("loadAd", new Object[] {"startup", app, "", loadListener, statusListener, new FrameLayout(app)});
		HashMap<String, Object> status = new HashMap<String, Object>();
		status.put("status", 5);
		plugin.callMethodWithMap("alivehandler", status);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(answers.isEmpty());
	}
}
