package com.ixraren.ottplayer.feedback;

import android.content.Context;

import com.ixraren.ottplayer.util.DateUtil;
import com.ixraren.ottplayer.util.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * The player's feedback material: the log folder with crash.log, where the player's errors are
 * written, set by OTTPlayerManager.initPlayer.
 */
public enum FeedBackManager {
    INSTANCE;

    private File logDir;

    public synchronized void init(Context context, File logDir, String playerDir, List<File> extraAttachments) {
        this.logDir = logDir;
        logDir.mkdirs();
    }

    /** Appends the line, with the time, to crash.log of the log folder; nothing before init. */
    public synchronized void writeCrashLog(String msg) {
        if (logDir == null) {
            return;
        }
        try {
            FileWriter writer = new FileWriter(new File(logDir, "crash.log"), true);
            writer.write(DateUtil.getString(new Date()) + " " + msg + "\n");
            writer.close();
        } catch (IOException e) {
            LogUtils.e("FeedBack", "write crash log: " + e);
        }
    }
}
