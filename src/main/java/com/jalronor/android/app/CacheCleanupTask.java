/*
 * When run, deletes the numbered subdirectories of the configured cache directory and leaves every
 * other entry in place; any exception is printed instead of thrown, so the thread running it keeps
 * going.
 */
package com.jalronor.android.app;

import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;

import java.io.File;

final class CacheCleanupTask implements Runnable {
    final TvAppContext appContext;

    CacheCleanupTask(TvAppContext tvAppContext) {
        this.appContext = tvAppContext;
    }

    public final void run() {
        try {
            File cacheDir = new File(AppSettings.getCachePath());
            if(cacheDir.exists()) {
                File[] files = cacheDir.listFiles();
                // listFiles returns null when the path is not a readable directory, and then the
                // loop is skipped.
                if(files != null) {
                    for(File file : files) {
                        // only directories named by a number are removed
                        if(file.isDirectory() && Utility.parseLong(file.getName()) > 0L) {
                            Utility.deleteFile(file);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
