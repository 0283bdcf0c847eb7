/*
 * Gives URL-keyed access to the play history kept by the WallpaperPlayerManager singleton,
 * narrowing its multi-entry query and removal calls to single-entry forms.
 */
package com.ixraren.player;

import android.content.Context;

import com.ixraren.player.core.PlayHistory;

public class WallpaperHistory {

    private WallpaperPlayerManager mManager;

    public WallpaperHistory(Context context) {
        mManager = WallpaperPlayerManager.getInstance(context);
    }

    public PlayHistory get(String url) {
        // Returns null unless the query with time 0 yields exactly one entry, so two matching
        // entries also give null.
        PlayHistory[] histories = get(url, 0);
        return (histories == null || histories.length != 1) ? null : histories[0];
    }

    public PlayHistory[] get(String url, long time) {
        // Passes -1 for start and count, leaving the range to the manager.
        return get(url, time, -1, -1);
    }

    public PlayHistory[] get(String url, long time, int start, int count) {
        return mManager.getHistories(url, time, start, count);
    }

    public boolean remove(String url) {
        // True only when exactly one entry was removed.
        return mManager.removeHistories(url, 0) == 1;
    }

    public int remove(String url, long time) {
        return mManager.removeHistories(url, time);
    }
}
