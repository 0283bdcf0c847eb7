/*
 * Writes a heap dump of the current process into the app cache directory, named after the process
 * id, and prints any failure instead of throwing.
 */
package com.ixraren.player.debug;

import android.content.Context;
import android.os.Debug;

import java.io.File;

public class Hprof {

    public static void dump(Context context) {
        int pid = android.os.Process.myPid();
        File hprof = new File(context.getCacheDir(), pid + ".hprof");
        try {
            Debug.dumpHprofData(hprof.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
