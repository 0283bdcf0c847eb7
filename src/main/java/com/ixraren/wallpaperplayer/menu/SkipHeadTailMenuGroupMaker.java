package com.ixraren.wallpaperplayer.menu;

import android.content.Context;

import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.view.PlayInfoForUI;

import java.util.Arrays;
import java.util.List;

/**
 * The opening/closing titles column: skip them or not.
 */
public class SkipHeadTailMenuGroupMaker extends PropMenuGroupMaker<Boolean> {

	public SkipHeadTailMenuGroupMaker(PlayInfoForUI info) {
		super(info, "skip", PlayPackage.PROP_SKIP_HEAD_TAIL, PlayPackage.PROP_SKIP_HEAD_TAIL);
	}

	@Override
	protected List<Boolean> getValues() {
		return Arrays.asList(Boolean.TRUE, Boolean.FALSE);
	}

	@Override
	protected String getTitle(Context context) {
		return "片头片尾";
	}

	@Override
	protected String getItemTitle(Context context, Boolean value) {
		return value ? "跳过" : "不跳过";
	}
}
