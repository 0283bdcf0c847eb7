package com.ixraren.wallpaperplayer.view.standard.group;

import android.content.Context;

import com.ixraren.player.core.PlayProgram;

/**
 * A program row of the program tree: the program's title.
 */
public class ProgramItemBinder extends TextItemBinder<PlayProgram> {

	public ProgramItemBinder(Context context) {
		super(context);
	}

	@Override
	protected CharSequence getText(PlayProgram program) {
		return program == null ? null : program.getTitle();
	}
}
