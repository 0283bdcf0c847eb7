package com.belnovio.android.adpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.belnovio.android.extend.ad.AdLoadListener;
import com.belnovio.android.extend.ad.AdStatusListener;
import com.belnovio.android.extend.ad.BaseAdPartner;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.Utility;
import com.jalronor.android.partner.AdPartnerManager;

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
 * The start-up ad from adpartnersdk.jar: AdPartnerManager has AdPartnerPluginManager load
 * AdPartnerPlugin from the jar, whose StartupAdStratege starts the QuateVex splash partner; the
 * QuateVex SDK stand-in has no ad, and the splash's load listener hears so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television-notouch")
public class StartupAdTest {
	private final List<Object[]> failures = new ArrayList<Object[]>();
	private int successes = 0;

	private final AdLoadListener loadListener = new AdLoadListener() {
		@Override
		public void onAdSuccess(Object partner, Object adObject) {
			successes++;
		}

		@Override
		public void onAdFailed(Object partner, int errorCode, Object adObject) {
			failures.add(new Object[] {partner, adObject});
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
	public void splashLoadReachesTheQuateVexSdkAndHearsItHasNoAd() {
		Application app = RuntimeEnvironment.getApplication();
		AdPartnerManager.getInstance().initAdPartner(app);
		assertEquals(AdPartnerPlugin.class.getName(), PluginFactory.single().getStartupAdPartnerPlugin().getClass().getName());

		FrameLayout splash = new FrameLayout(app);
		BaseAdPartner ad = AdPartnerManager.getInstance().loadAd("autopartner", app, "", splash, loadListener, statusListener);
		assertTrue(ad instanceof StartupAdStratege);
		assertEquals("quatevex", ad.getName());
		assertTrue(failures.isEmpty());

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, failures.size());
		assertTrue(failures.get(0)[0] instanceof QuateVexSplashAdPartner);
		assertEquals("no ad", failures.get(0)[1]);
		assertEquals(0, successes);
		assertEquals(0, splash.getChildCount());
		AdPartnerManager.getInstance().releaseAdPartner();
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
		assertTrue(failures.isEmpty());
	}
}
