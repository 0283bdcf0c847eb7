package com.belnovio.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseCheckerTest {

    @Test
    public void conditionKeysAndTheirNegatedFormsDecide() throws Exception {
        Utility.setContext(RuntimeEnvironment.getApplication());
        int version = Utility.getVersionCode();
        String past = "2000-01-01 00:00:00~2001-01-01 00:00:00";

        assertTrue(ResponseChecker.check((JSONObject) null));
        assertTrue(ResponseChecker.check(""));
        assertTrue(ResponseChecker.check(new JSONObject("{\"v\":[\"" + version + "\"]}")));
        assertFalse(ResponseChecker.check(new JSONObject("{\"v\":[\"" + (version + 1) + "-\"]}")));
        assertTrue(ResponseChecker.check(new JSONObject("{\"v_\":[\"" + (version + 1) + "-\"]}")));
        assertFalse(ResponseChecker.check(new JSONObject("{\"v\":[\"!" + version + "\"]}")));
        assertFalse(ResponseChecker.check("{\"time\":[\"" + past + "\"]}"));
        assertTrue(ResponseChecker.check("{\"time_\":[\"" + past + "\"]}"));
        // every key must pass
        assertFalse(ResponseChecker.check(new JSONObject("{\"v\":[\"" + version + "\"],\"time\":[\"" + past + "\"]}")));
        // the data type is matched only when the caller names one
        assertTrue(ResponseChecker.isValid(new JSONObject("{\"dt\":[\"tv\"]}"), ""));
        assertFalse(ResponseChecker.isValid(new JSONObject("{\"dt\":[\"tv\"]}"), "movie"));
    }

    @Test
    public void timeInDayWindowFromNoonHoldsInTheAfternoon() throws Exception {
        Utility.setContext(RuntimeEnvironment.getApplication());
        // noon until one second before the next noon: the afternoon, and in the morning the window
        // that began the previous noon
        assertTrue(ResponseChecker.check("{\"timeinday\":[\"12:00:00~11:59:59\"]}"));
    }
}
