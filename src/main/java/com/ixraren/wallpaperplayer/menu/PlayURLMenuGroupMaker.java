package com.ixraren.wallpaperplayer.menu;

import android.content.Context;

import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayURL;
import com.ixraren.player.view.PlayInfoForUI;

import java.util.ArrayList;
import java.util.List;

/**
 * The quality column: one item per play URL of the current program (by its quality); the URL
 * selected by the player (PlayInfo.PROP_URL_SELECT) is checked, choosing one sets the quality.
 */
public class PlayURLMenuGroupMaker extends PropMenuGroupMaker<PlayPackage.Quality> {

	public PlayURLMenuGroupMaker(PlayInfoForUI info) {
		super(info, "quality", PlayPackage.PROP_QUALITY, PlayInfo.PROP_URL_SELECT);
	}

	/** Name of a quality, as the player shows it. */
	public static String getName(Context context, PlayPackage.Quality quality) {
		if (quality == null) {
			return "";
		}
		switch (quality) {
		case SMOOTH:
			return "流畅";
		case SD:
			return "高清";
		case HD:
			return "超清";
		case BD:
			return "蓝光";
		case ORIGINAL:
			return "原画";
		default:
			return quality.name();
		}
	}

	@Override
	protected List<PlayPackage.Quality> getValues() {
		PlayProgram program = mInfo.mProgram;
		PlayURL[] urls = program == null ? null : program.getProp(PlayProgram.PROP_PLAY_URLS);
		if (urls == null) {
			return null;
		}
		List<PlayPackage.Quality> values = new ArrayList<PlayPackage.Quality>();
		for (PlayURL url : urls) {
			values.add(url.getPropDef(PlayURL.PROP_QUALITY, PlayPackage.Quality.ORIGINAL));
		}
		return values;
	}

	@Override
	protected int getSelected(List<PlayPackage.Quality> values) {
		Integer select = mInfo.mInfo == null ? null : mInfo.getInfoProp(PlayInfo.PROP_URL_SELECT);
		return select == null ? super.getSelected(values) : select;
	}

	@Override
	protected String getTitle(Context context) {
		return "画质";
	}

	@Override
	protected String getItemTitle(Context context, PlayPackage.Quality value) {
		return getName(context, value);
	}
}
