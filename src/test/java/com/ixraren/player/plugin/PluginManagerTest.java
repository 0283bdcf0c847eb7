package com.ixraren.player.plugin;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.ixraren.player.Plugin;
import com.ixraren.player.util.WorkThread;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadedPluginNotSignedLikeTheHostIsNotKeptForTheNextStart() throws Exception {
        // an unsigned plugin package on the plugin server
        File served = folder.newFile("demo.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(served));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(new byte[] {'d', 'e', 'x'});
        zip.close();
        Context context = RuntimeEnvironment.getApplication();
        PluginManager manager = new PluginManager(context, Plugin.class);

        manager.loadPlugin(served.toURI().toString(), "demo.apk");
        final CountDownLatch done = new CountDownLatch(1);
        WorkThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);

        // loadPlugins loads every package in the cache folder
        assertFalse(new File(context.getCacheDir(), "demo.apk").exists());
    }
}
