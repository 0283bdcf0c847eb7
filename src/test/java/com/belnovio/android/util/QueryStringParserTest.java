package com.belnovio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QueryStringParserTest {

    @Test
    public void pairsAreDecodedAndAPairWithoutValueIsEmpty() throws Exception {
        Map<String, String> map = QueryStringParser.parse("type=3&title=%E4%B8%AD+x&arg=a%3Db&flag", "UTF-8");
        assertEquals("3", map.get("type"));
        assertEquals("\u4e2d x", map.get("title"));
        assertEquals("a=b", map.get("arg"));
        assertEquals("", map.get("flag"));
        assertNull(QueryStringParser.parse("", "UTF-8"));
        Map<String, String> query = QueryStringParser.parseQuery(new URL("http://download.local/?videoUrl=http%3A%2F%2F127.0.0.1%2Fv.mp4"), "UTF-8");
        assertEquals("http://127.0.0.1/v.mp4", query.get("videoUrl"));
    }
}
