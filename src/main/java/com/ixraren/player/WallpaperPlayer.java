/*
 * Player that hands tasks to the WallpaperPlayerManager singleton, plus static accessors for
 * configuration kept by the manager. Values are wrapped in PropValue and keyed by the key's name.
 * The boolean given to setConfig and getConfig selects the default store (true) or the global user
 * store (false), and a null value is sent as null rather than wrapped.
 */
package com.ixraren.player;

import android.content.Context;

import com.ixraren.player.core.PropConfigurableKey;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropMutableKey;
import com.ixraren.player.core.PropValue;

public class WallpaperPlayer extends BasePlayer {
    private WallpaperPlayerManager mManager;

    public WallpaperPlayer(Context context) {
        super(context);
        mManager = WallpaperPlayerManager.getInstance(context);
    }

    public static <E> boolean setDefaultConfig(PropMutableKey<E> key, E value) {
        return WallpaperPlayerManager.getInstance().setConfig(key.getName(),
                value == null ? null : new PropValue(value), true);
    }

    public static <E> E getDefaultConfig(PropMutableKey<E> key) {
        PropValue prop = WallpaperPlayerManager.getInstance().getConfig(key.getName(), true);
        // Unchecked cast: the stored value is returned as E without a type check, and a missing
        // entry gives null.
        return prop == null ? null : (E) prop.getPropValue();
    }

    public static <E> boolean setGlobalUserConfig(PropConfigurableKey<E> key, E value) {
        return WallpaperPlayerManager.getInstance().setConfig(key.getName(),
                value == null ? null : new PropValue(value), false);
    }

    public static <E> E getGlobalUserConfig(PropConfigurableKey<E> key) {
        PropValue prop = WallpaperPlayerManager.getInstance().getConfig(key.getName(), false);
        return prop == null ? null : (E) prop.getPropValue();
    }

    public static <E> E getStaticInfo(PropKey<E> key) {
        PropValue prop = WallpaperPlayerManager.getInstance().getStaticInfo(key.getName());
        return prop == null ? null : (E) prop.getPropValue();
    }

    @Override
    public ITaskPlayer play(IPlayTask task) {
        // Delegates to the manager instance obtained for this player's Context.
        return mManager.play(task);
    }

    @Override
    public boolean remove(IPlayTask task) {
        // Returns false for a null task or a missing manager without calling the manager.
        return task == null || mManager == null ? false : mManager.remove(task);
    }
}
