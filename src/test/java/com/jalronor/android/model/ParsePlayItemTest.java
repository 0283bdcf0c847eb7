package com.jalronor.android.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsePlayItemTest {

    @Test
    public void directMediaOfAServedItemStayBeforeAnySourceIsChosen() throws Exception {
        JSONObject json = new JSONObject("{\"title\":\"Harbour Clip\",\"media\":["
                + "{\"title\":\"HD\",\"mediaUrl\":\"http://127.0.0.1/clip.mp4\",\"siteName\":\"Harbour\",\"vd\":2}]}");
        ParsePlayItem item = new ParsePlayItem(json);
        assertEquals(1, item.getSources().size());

        // the player asks this before it plays the item
        item.isForParser();

        assertEquals(1, item.getSources().size());
        assertEquals("http://127.0.0.1/clip.mp4", item.getSources().get(0).url);
    }
}
