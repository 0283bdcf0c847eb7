package com.ixraren.epg.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PathUtilsTest {

    @Test
    public void theImageFolderIsMadeInsideTheStorageRoot() {
        AtvUtils.sContext = RuntimeEnvironment.getApplication();
        File images = new File(PathUtils.getImageDir());
        assertTrue(images.isDirectory());
        assertEquals(Environment.getExternalStorageDirectory().getAbsoluteFile(), images.getParentFile());
    }
}
