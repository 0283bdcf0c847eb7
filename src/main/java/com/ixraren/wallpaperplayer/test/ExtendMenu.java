/*
 * Adds a test menu group of three fixed items to the wallpaper menu. makeMenuGroup hands the group
 * to the base class, and doCommand answers a selection by logging it and showing the chosen item's
 * title in a toast. make builds the pending intents through the inherited make, using a single
 * test action.
 */
package com.ixraren.wallpaperplayer.test;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ixraren.player.WallpaperMenu;
import com.ixraren.player.menu.MenuGroup;
import com.ixraren.player.menu.MenuItem;

public class ExtendMenu extends WallpaperMenu {
    private static final String TAG = "ExtendMenu";

    /**
     * Created and filled once per instance, so makeMenuGroup returns the same group each time.
     */
    MenuGroup mMenuGroup = new MenuGroup("test", "测试菜单");
    private Context mContext;

    public ExtendMenu(Context context) {
        super(context);
        mContext = context;
        mMenuGroup.add(new MenuItem("item1", "测试1"));
        mMenuGroup.add(new MenuItem("item2", "测试2"));
        mMenuGroup.add(new MenuItem("item3", "测试3"));
    }

    @Override
    protected MenuGroup makeMenuGroup() {
        return mMenuGroup;
    }

    @Override
    protected boolean doCommand(int index) {
        Log.d(TAG, "doCommand index=" + index);
        // index is used directly as a list position, so a value outside 0..2 throws
        // IndexOutOfBoundsException from List.get.
        Toast.makeText(mContext, "测试菜单点击： " + mMenuGroup.items.get(index).title, Toast.LENGTH_SHORT).show();
        return true;
    }

    public PendingIntent[] make() {
        return make(new String[] {"com.ixraren.wallpaperplayer.TEST_MENU_ACTION"});
    }

}
