package com.ixraren.wallpaperplayer.menu;

import android.content.Context;

import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.view.PlayInfoForUI;

/**
 * The audio track column: the audio tracks of the play by language.
 */
public class AudioTrackMenuGroupMaker extends TrackMenuGroupMaker {

	public AudioTrackMenuGroupMaker(PlayInfoForUI info) {
		super(info, "audio", PlayPackage.PROP_AUDIO_LANG, PlayInfo.PROP_AUDIO_TRACK, PlayInfo.TrackInfo.Type.AUDIO);
	}

	@Override
	protected String getTitle(Context context) {
		return "音轨";
	}
}
