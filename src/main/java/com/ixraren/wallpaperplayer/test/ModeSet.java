/*
 * Property set for test-bed modes. Two keys have side effects when set: the global menu key
 * changes the player's default package menus, and the wallpaper key toggles showing the wallpaper
 * behind the activity window. The other keys are only stored here, through super.setProp.
 */
package com.ixraren.wallpaperplayer.test;

import android.view.WindowManager;

import com.ixraren.player.WallpaperPlayer;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropertySet;

public class ModeSet extends PropertySet {
    public static final PropKey<Boolean> PROP_NEW_WINDOW = new PropKey<Boolean>("新窗口");
    public static final PropKey<Boolean> PROP_AUTO_TEST = new PropKey<Boolean>("自动测试");
    public static final PropKey<Boolean> PROP_GLOBAL_MENU = new PropKey<Boolean>("全局菜单");
    public static final PropKey<Boolean> PROP_WALLPAPER = new PropKey<Boolean>("壁纸");
    private TestBed mTestBed;

    public ModeSet(TestBed testBed) {
        mTestBed=testBed;
    }

    @Override
    public synchronized <E> void setProp(PropKey<E> key, E value) {
        super.setProp(key, value);
        if (key == PROP_GLOBAL_MENU) {
            // Only the exact Boolean.TRUE instance enables all menus. Any other value, including
            // null, sets the default menus to null.
            WallpaperPlayer.setDefaultConfig(
                PlayPackage.PROP_MENUS, (value == Boolean.TRUE) ? PlayPackage.Menu.values() : null);
        } else if(key == PROP_WALLPAPER) {
            int flag = WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
            // The mask argument limits the change to FLAG_SHOW_WALLPAPER, setting or clearing it
            // while leaving the window's other flags as they were.
            mTestBed.mActivity.getWindow().setFlags(((Boolean) value) ? flag : 0, flag);
        }
    }

}
