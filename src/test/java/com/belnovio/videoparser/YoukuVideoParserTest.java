package com.belnovio.videoparser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoukuVideoParserTest {

    @Test
    public void eachParserKeepsItsOwnUrlFormatAndKey() {
        YoukuVideoParser first = new YoukuVideoParser("http://127.0.0.1/a?vid=%s&sign=%s", "key1");
        YoukuVideoParser second = new YoukuVideoParser("http://127.0.0.1/b?vid=%s&time=%s", "key2");
        assertEquals("http://127.0.0.1/a?vid=%s&sign=%s", first.urlFormat);
        assertEquals("key1", first.rc4Key);
        assertEquals("http://127.0.0.1/b?vid=%s&time=%s", second.urlFormat);
    }
}
