package com.jalronor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.jalronor.android.activity.LauncherActivityTest;
import com.jalronor.android.activity.PlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Another app asks the bound ExternalService, through its binder, to play a live channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"})
public class ExternalServiceTest {

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
	}

	@Test
	public void openLiveChannelCallStartsThePlayer() throws Exception {
		IBinder binder = Robolectric.buildService(ExternalService.class).create().get().onBind(new Intent());
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInterfaceToken("com.jalronor.android.service.IExternalService");
		data.writeString("news1");
		assertTrue(binder.transact(IBinder.FIRST_CALL_TRANSACTION + 15, data, reply, 0));
		reply.readException();
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
	}
}
