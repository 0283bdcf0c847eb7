package com.ixraren.wallpaperplayer.menu;

import android.content.Context;

import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.view.PlayInfoForUI;

/**
 * The subtitle column: the text tracks of the play by language.
 */
public class TextTrackMenuGroupMaker extends TrackMenuGroupMaker {

	public TextTrackMenuGroupMaker(PlayInfoForUI info) {
		super(info, "text", PlayPackage.PROP_TEXT_LANG, PlayInfo.PROP_TEXT_TRACK, PlayInfo.TrackInfo.Type.TEXT);
	}

	@Override
	protected String getTitle(Context context) {
		return "字幕";
	}
}
