package com.belnovio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultCacheTest {

    @Test
    public void resultIsDroppedWhenItsLifeTimeIsOver() throws Exception {
        ResultCache<String, String> cache = new ResultCache<String, String>(100);
        cache.put("http://127.0.0.1/a", "result", 200);
        cache.put("TVSearchResult_x", "kept");
        assertEquals("result", cache.get("http://127.0.0.1/a"));
        Thread.sleep(300);
        assertNull(cache.get("http://127.0.0.1/a"));
        assertEquals("kept", cache.get("TVSearchResult_x"));
    }

    @Test
    public void leastRecentlyUsedResultGoesBeyondMaxSize() {
        ResultCache<String, String> cache = new ResultCache<String, String>(2);
        cache.put("a", "1", 60000);
        cache.put("b", "2", 60000);
        cache.get("a");
        cache.put("c", "3", 60000);
        assertEquals("1", cache.get("a"));
        assertNull(cache.get("b"));
        assertEquals("3", cache.get("c"));
    }
}
