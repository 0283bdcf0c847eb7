package com.jalronor.android.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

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

    @Test
    public void mergedSameSiteSourcesLeaveTheItemsOwnSourcesAsTheyWere() {
        UrlParserItem item = new UrlParserItem("http://127.0.0.1/a", "Harbour", true, 0);
        UrlParserItem other = new UrlParserItem("http://127.0.0.1/b", "Harbour", true, 0);
        item.setWebVideoSourceItems(new ArrayList<WebVideoSource>(Arrays.asList(new WebVideoSource(item, 1))));
        other.setWebVideoSourceItems(new ArrayList<WebVideoSource>(Arrays.asList(new WebVideoSource(other, 2))));
        item.mergeSameSiteUrlParserItem(other);

        item.getMergeSameSiteSources();

        assertEquals(2, item.getMergeSameSiteSources().size());
        assertEquals(1, item.getWebVideoSourceItems().size());
    }
}
