package com.ixraren.wallpaperplayer.menu;

import android.content.Context;

import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PropConfigurableKey;
import com.ixraren.player.view.PlayInfoForUI;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of the tracks of one type of the current play (PlayInfo.PROP_TRACKS), by language;
 * the track the player plays (trackProp, an index among all tracks) is checked, choosing one sets
 * the preferred language.
 */
abstract class TrackMenuGroupMaker extends PropMenuGroupMaker<String> {
	private final PlayInfo.TrackInfo.Type mType;
	private final PropConfigurableKey<Integer> mTrackProp;
	private final List<Integer> mTrackIndexes = new ArrayList<Integer>();

	TrackMenuGroupMaker(PlayInfoForUI info, String name, PropConfigurableKey<String> langKey,
			PropConfigurableKey<Integer> trackProp, PlayInfo.TrackInfo.Type type) {
		super(info, name, langKey, trackProp);
		mType = type;
		mTrackProp = trackProp;
	}

	@Override
	protected List<String> getValues() {
		PlayInfo.TrackInfo[] tracks = mInfo.mInfo == null ? null : mInfo.getInfoProp(PlayInfo.PROP_TRACKS);
		mTrackIndexes.clear();
		if (tracks == null) {
			return null;
		}
		List<String> langs = new ArrayList<String>();
		for (int i = 0; i < tracks.length; i++) {
			if (tracks[i] != null && tracks[i].getType() == mType) {
				langs.add(tracks[i].getLanguage());
				mTrackIndexes.add(i);
			}
		}
		return langs;
	}

	@Override
	protected int getSelected(List<String> values) {
		Integer track = mInfo.mInfo == null ? null : mInfo.getInfoProp(mTrackProp);
		return track == null ? super.getSelected(values) : mTrackIndexes.indexOf(track);
	}

	@Override
	protected String getItemTitle(Context context, String value) {
		return value == null || value.length() == 0 ? "默认" : value;
	}
}
