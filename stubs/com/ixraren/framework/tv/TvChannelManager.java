/*
 * Stand-in for the TV device framework (com.ixraren.framework.tv, the TV set's system library,
 * not part of this program): a device without TV inputs or tuners. Properties are kept in memory.
 */
package com.ixraren.framework.tv;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TvChannelManager {
	public interface OnProgramChangeListener {
		void onProgramChange(int which);
	}

	private static TvChannelManager sInstance;
	private Channel mCurrent;

	public static synchronized TvChannelManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TvChannelManager();
		}
		return sInstance;
	}

	/** The device has no tuner, so no input has channels. */
	public List<Channel> getChannelsByInputId(int inputId) {
		return new ArrayList<Channel>();
	}

	public synchronized Channel getCurrentChannel() {
		return mCurrent;
	}

	/** No channel has that id on this device; false. */
	public boolean tuningById(int channelId) {
		return false;
	}
}
