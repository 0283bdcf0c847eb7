package com.ixraren.wallpaperplayer.menu;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixraren.player.WallpaperMenu;
import com.ixraren.player.debug.Log;
import com.ixraren.player.menu.MenuGroup;

/**
 * A menu column that another component offers through a PendingIntent (a WallpaperMenu receiver):
 * the intent is sent as an ordered broadcast with result code -1 to fetch the group (result extra
 * WallpaperMenu.EXTRA_MENU), and with the item index as result code to run a command.
 */
public class ExtendMenuGroupMaker extends MenuGroupMaker {
	private static final String TAG = "ExtendMenuGroupMaker";
	private final PendingIntent mIntent;
	private Context mContext;

	public ExtendMenuGroupMaker(PendingIntent intent) {
		mIntent = intent;
	}

	@Override
	public void makeMenuGroup(Context context, final OnMadeListener listener, final boolean allowSingle) {
		mContext = context;
		try {
			mIntent.send(context, -1, null, new PendingIntent.OnFinished() {
				@Override
				public void onSendFinished(PendingIntent pendingIntent, Intent intent, int resultCode,
						String resultData, Bundle resultExtras) {
					MenuGroup group = null;
					if (resultExtras != null) {
						resultExtras.setClassLoader(MenuGroup.class.getClassLoader());
						group = resultExtras.getParcelable(WallpaperMenu.EXTRA_MENU);
					}
					if (group != null && !allowSingle && group.items.size() <= 1) {
						group = null;
					}
					listener.onMade(ExtendMenuGroupMaker.this, group);
				}
			}, null);
		} catch (PendingIntent.CanceledException e) {
			Log.w(TAG, "makeMenuGroup", e);
			listener.onMade(this, null);
		}
	}

	@Override
	public void doCommand(int index) {
		try {
			// sent ordered, so the receiver sees the index as the result code
			mIntent.send(mContext, index, null, new PendingIntent.OnFinished() {
				@Override
				public void onSendFinished(PendingIntent pendingIntent, Intent intent, int resultCode,
						String resultData, Bundle resultExtras) {
					Log.d(TAG, "doCommand result " + (resultExtras == null ? null
							: resultExtras.getBoolean(WallpaperMenu.EXTRA_RESULT)));
				}
			}, null);
		} catch (PendingIntent.CanceledException e) {
			Log.w(TAG, "doCommand", e);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ExtendMenuGroupMaker && mIntent.equals(((ExtendMenuGroupMaker) o).mIntent);
	}

	@Override
	public int hashCode() {
		return mIntent.hashCode();
	}
}
