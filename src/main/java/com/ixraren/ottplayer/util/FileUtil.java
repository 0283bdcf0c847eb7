package com.ixraren.ottplayer.util;

import android.content.Context;

import com.ixraren.ottplayer.app.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the player's folder.
 */
public class FileUtil {

    /** Files a feedback carries besides the log folder: the logcat copy of LogcatHelper. */
    public static List<File> getExtraFileAttachment(Context context) {
        List<File> files = new ArrayList<File>();
        files.add(new File(AppConfig.getInstance(context).APP_PLAYER_DIR, "logcat.log"));
        return files;
    }
}
