package com.ixraren.wallpaperplayer.menu;

import android.content.Context;

/**
 * Makes one column of the player menu (a MenuGroup) and runs the command of its items. A maker
 * reports its group through OnMadeListener.onMade exactly once per makeMenuGroup call, possibly
 * later and from another thread; a null group means the column is not shown.
 */
public abstract class MenuGroupMaker {

	public interface OnMadeListener {
		void onMade(MenuGroupMaker maker, com.ixraren.player.menu.MenuGroup group);
	}

	/**
	 * @param allowSingle whether a column with a single choice is shown
	 */
	public abstract void makeMenuGroup(Context context, OnMadeListener listener, boolean allowSingle);

	public abstract void doCommand(int index);
}
