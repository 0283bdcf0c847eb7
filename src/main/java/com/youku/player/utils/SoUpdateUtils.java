package com.youku.player.utils;

import com.youku.player.manager.AppContext;

import java.io.File;

/**
 * Where updated decoder libraries are loaded from: the "solib" folder of the app's files once an
 * update was unpacked there, else "" (the app's own libraries).
 */
public class SoUpdateUtils {
    public static String getSoLoadPath() {
        File dir = new File(AppContext.getContext().getFilesDir(), "solib");
        String[] names = dir.list();
        return names != null && names.length > 0 ? dir.getAbsolutePath() : "";
    }
}
