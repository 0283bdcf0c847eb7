package com.db.android.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.db.android.api.callback.BaseCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad SDK asks the server for the app status only once the time the server gave (dbtime) has
 * passed; before it, the status counts as fine without a request.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDataManagerTest {
    @Test
    public void appStatusIsNotAskedBeforeTheScheduledTime() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("dbfile", 0).edit()
                .putLong("dbtime", System.currentTimeMillis() + 60000).commit();
        final String[] result = new String[2];
        AdDataManager.getInstance(context).fetchAppStatus(context, new BaseCallback() {
            @Override
            public void onSuccess(String url, String body) {
                result[0] = "success";
                result[1] = body;
            }

            @Override
            public void onFail(int code, String msg) {
                result[0] = "fail " + code;
            }
        });
        assertEquals("success", result[0]);
        assertEquals("on schedule", result[1]);
    }
}
