package com.ixraren.wallpaperplayer.view.standard.play;

import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayURL;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.wallpaperplayer.R;
import com.ixraren.wallpaperplayer.view.standard.FormatHelper;

/**
 * The title bar: "package-program" title and the quality being played.
 */
public class TitleBarBinder extends PlayPartBinder {

	public TitleBarBinder() {
		super(R.id.llayout_player_title_bar);
	}

	@Override
	protected CharSequence getText(PlayInfoForUI info) {
		String title = FormatHelper.getCurProgramTitle(info);
		if (title == null) {
			return null;
		}
		PlayProgram program = info.mProgram;
		PlayURL[] urls = program == null ? null : program.getProp(PlayProgram.PROP_PLAY_URLS);
		Integer select = info.mInfo == null ? null : info.getInfoProp(PlayInfo.PROP_URL_SELECT);
		if (urls != null && select != null && select >= 0 && select < urls.length) {
			PlayPackage.Quality quality = urls[select].getPropDef(PlayURL.PROP_QUALITY, PlayPackage.Quality.ORIGINAL);
			title = title + "  " + FormatHelper.getQualityTitle(getContext(), quality);
		}
		return title;
	}
}
