package com.ixraren.wallpaperplayer.view.standard.group;

import android.content.Context;

import com.ixraren.player.core.PlayGroup;

/**
 * A group row of the program tree: the group's title (e.g. "1-10集").
 */
public class GroupItemBinder extends TextItemBinder<PlayGroup> {

	public GroupItemBinder(Context context) {
		super(context);
	}

	@Override
	protected CharSequence getText(PlayGroup group) {
		return group == null ? null : group.getTitle();
	}
}
