package com.ixraren.wallpaperplayer.view.standard.play;

import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.wallpaperplayer.R;
import com.ixraren.wallpaperplayer.view.standard.FormatHelper;

/**
 * The progress of the program: position / duration, or the seek target while seeking.
 */
public class SeekBarBinder extends PlayPartBinder {

	public SeekBarBinder() {
		super(R.id.llayout_player_seek_bar);
	}

	@Override
	protected CharSequence getText(PlayInfoForUI info) {
		if (!info.isProgramReady()) {
			return null;
		}
		Integer duration = info.getInfoProp(PlayInfo.PROP_DURATION);
		boolean seeking = info.mInnerInfo != null && info.mInnerInfo.isSeeking();
		long position = seeking ? info.mInnerInfo.getSeekPosition() : info.getProgramPosition();
		boolean hours = duration != null && duration >= 3600 * 1000;
		String text = FormatHelper.timeStrHMS(position, hours);
		return duration == null || duration <= 0 ? text : text + " / " + FormatHelper.timeStrHMS(duration, hours);
	}
}
