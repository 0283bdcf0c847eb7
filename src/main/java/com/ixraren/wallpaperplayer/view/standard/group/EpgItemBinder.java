package com.ixraren.wallpaperplayer.view.standard.group;

import android.content.Context;

import com.ixraren.player.core.PlayProgram;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A live schedule row: start time (PROP_LIVE_TIME) as HH:mm and the show's title.
 */
public class EpgItemBinder extends TextItemBinder<PlayProgram> {

	public EpgItemBinder(Context context) {
		super(context);
	}

	@Override
	protected CharSequence getText(PlayProgram epg) {
		if (epg == null) {
			return null;
		}
		Long time = epg.getProp(PlayProgram.PROP_LIVE_TIME);
		String title = epg.getTitle() == null ? "" : epg.getTitle();
		return time == null ? title : new SimpleDateFormat("HH:mm", Locale.US).format(new Date(time)) + "  " + title;
	}
}
