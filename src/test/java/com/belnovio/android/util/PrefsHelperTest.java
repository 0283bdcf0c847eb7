package com.belnovio.android.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    @Test
    public void savedValueIsReadBackUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.savePreference(context, "settings", "server", "http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080/", PrefsHelper.loadPreference(context, "settings", "server"));
        PrefsHelper.clearPreferences(context, "settings");
        assertEquals("", PrefsHelper.loadPreference(context, "settings", "server"));
        assertEquals("", PrefsHelper.loadPreference(null, "settings", "server"));
    }
}
