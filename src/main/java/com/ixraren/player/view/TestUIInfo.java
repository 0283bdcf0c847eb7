package com.ixraren.player.view;

import android.app.Activity;

import com.ixraren.player.PlaySpotsTask;
import com.ixraren.player.WallpaperPlayer;

/**
 * What a test UI (TestUIFactory.KEY_MAIN binder) works on: the test activity, its player and the
 * spots task when one is set. sTestActivity is the activity that test dialogs and toasts use.
 */
public class TestUIInfo {
	public static Activity sTestActivity;

	public Activity mActivity;
	public WallpaperPlayer mPlayer;
	public PlaySpotsTask mSpots;
}
