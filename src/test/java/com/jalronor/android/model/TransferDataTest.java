package com.jalronor.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransferDataTest {

    /** The extras LauncherActivity builds from a VIEW uri: every query parameter as a string. */
    private static Bundle launchExtras(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        Bundle extras = new Bundle();
        Uri data = intent.getData();
        for (String name : data.getQueryParameterNames()) {
            extras.putString(name, data.getQueryParameter(name));
        }
        return extras;
    }

    @Test
    public void launchExtrasChooseTheTargetAndArgParametersComeFirst() {
        Bundle extras = launchExtras("jalronor://open?type=1&value=4711&isRoot=1&searchType=5"
                + "&arg=" + Uri.encode("searchType=2&log_click=http://127.0.0.1/c"));
        TransferData data = new TransferData(extras);
        // type 1 is TileDataType.WebVideoInfo, one of the types the launcher transfers at once
        assertEquals(1, data.type);
        assertEquals("4711", data.value);
        assertTrue(data.isRoot);
        assertTrue(data.isValid());
        assertEquals("2", data.getValue("searchType"));
        assertEquals("http://127.0.0.1/c", data.log_click);
    }

    @Test
    public void extrasWithoutATargetAreNotValid() {
        TransferData data = new TransferData(launchExtras("jalronor://open?value=12&isRoot=0"));
        assertEquals(-1, data.type);
        assertFalse(data.isRoot);
        assertFalse(data.isValid());
    }

    @Test
    public void aJsonTargetKeepsAUrlValue() throws Exception {
        // type 10 is TileDataType.PageUrl: a served tile that opens a web page
        JSONObject tile = new JSONObject("{\"title\":\"Harbour Clip\",\"type\":10,\"value\":\"http://127.0.0.1/clip.html\"}");
        TransferData data = new TransferData(tile);
        assertEquals(10, data.type);
        assertEquals("http://127.0.0.1/clip.html", data.value);
        assertTrue(data.isValid());
    }
}
