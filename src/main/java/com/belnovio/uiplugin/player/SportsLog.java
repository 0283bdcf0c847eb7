package com.belnovio.uiplugin.player;

import com.belnovio.uiplugin.UIPluginDelegate;
import com.belnovio.uiplugin.UIPluginLog;

import java.util.ArrayList;
import java.util.Map;

/**
 * Collects the steps of one exercise offer (from the player's video info and the sports video) and
 * sends them as one UIPluginLog.log when the offer ends (finish): code is the ordinals of the steps
 * joined by '-', then '_' and the last played second of the sports video, e.g. "0-9-11_42"; mode is
 * the view mode.
 */
public class SportsLog {
	private static SportsLog mInstance = null;

	private Map<String, Object> mVideoInfo = null;
	private SportsVideo mVideo = null;
	private MicroSportsView.ViewMode mViewMode = MicroSportsView.ViewMode.Normal;
	private int mPosition = 0;
	private ArrayList<SportsLogStatus> mStatus = new ArrayList<SportsLogStatus>();

	public static synchronized SportsLog getInstance() {
		if (mInstance == null) {
			mInstance = new SportsLog();
		}
		return mInstance;
	}

	public synchronized void setViewMode(MicroSportsView.ViewMode viewMode) {
		mViewMode = viewMode;
	}

	public synchronized void setPosition(int position) {
		mPosition = position;
	}

	/**
	 * Null info or video keep the ones given before.
	 */
	public synchronized void setStatus(Map<String, Object> videoInfo, SportsVideo video, SportsLogStatus status) {
		if (videoInfo != null) {
			mVideoInfo = videoInfo;
		}
		if (video != null) {
			mVideo = video;
		}
		mStatus.add(status);
	}

	/**
	 * Sends the steps collected so far, if any, and starts over.
	 */
	public synchronized void finish() {
		UIPluginDelegate delegate = UIPluginDelegate.getInstance();
		if (mStatus.size() > 0 && delegate != null) {
			StringBuilder code = new StringBuilder();
			for (SportsLogStatus status : mStatus) {
				if (code.length() > 0) {
					code.append('-');
				}
				code.append(status.ordinal());
			}
			code.append('_').append(mPosition);
			UIPluginLog.log(delegate.getVersion(), mVideo == null ? 0 : mVideo.id, mVideoInfo, code.toString(), mViewMode.ordinal());
		}
		mStatus.clear();
		mVideoInfo = null;
		mVideo = null;
		mPosition = 0;
	}

	public void onActivityDestory() {
		finish();
	}
}
