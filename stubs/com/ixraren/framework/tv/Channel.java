/*
 * Stand-in for the TV device framework (com.ixraren.framework.tv, the TV set's system library,
 * not part of this program): a device without TV inputs or tuners. Properties are kept in memory.
 */
package com.ixraren.framework.tv;

import java.util.ArrayList;
import java.util.List;

public class Channel extends TvProperties {
	public static final Key<Integer> PROP_ID = new Key<Integer>("id");
	public static final Key<Integer> PROP_INPUT_ID = new Key<Integer>("input_id");
	public static final Key<Integer> PROP_DISPLAY_NUMBER = new Key<Integer>("display_number");
	public static final Key<String> PROP_DISPLAY_NAME = new Key<String>("display_name");
	public static final MutableKey<Integer> PROP_FAVORITE = new MutableKey<Integer>("favorite");

	private final List<Program> mPrograms = new ArrayList<Program>();
	private final List<TvTrackInfo> mTracks = new ArrayList<TvTrackInfo>();
	private final List<TvTrackInfo> mSelected = new ArrayList<TvTrackInfo>();

	public List<Program> getPrograms() {
		return new ArrayList<Program>(mPrograms);
	}

	public List<TvTrackInfo> getTrackList() {
		return new ArrayList<TvTrackInfo>(mTracks);
	}

	public synchronized TvTrackInfo getSelectedTrack(TvTrackInfo.Type type) {
		for (TvTrackInfo t : mSelected) {
			if (t.getType() == type) {
				return t;
			}
		}
		return null;
	}

	/** Selects a track of this channel; null turns subtitles off. */
	public synchronized boolean selectTrack(TvTrackInfo track) {
		if (track == null) {
			TvTrackInfo sub = getSelectedTrack(TvTrackInfo.Type.SUBTITLE);
			if (sub != null) {
				mSelected.remove(sub);
			}
			return true;
		}
		if (!mTracks.contains(track)) {
			return false;
		}
		TvTrackInfo old = getSelectedTrack(track.getType());
		if (old != null) {
			mSelected.remove(old);
		}
		mSelected.add(track);
		return true;
	}
}
