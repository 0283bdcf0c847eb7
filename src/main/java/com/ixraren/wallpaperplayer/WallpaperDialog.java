package com.ixraren.wallpaperplayer;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.WindowManager;

/**
 * A full-screen dialog shown as the wallpaper's window, on the window token the system gave the
 * wallpaper service.
 */
public class WallpaperDialog extends Dialog {

    public WallpaperDialog(Context context, IBinder windowToken, int theme) {
        super(context, theme);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.type = WindowManager.LayoutParams.TYPE_WALLPAPER;
        lp.token = windowToken;
        getWindow().setAttributes(lp);
    }
}
