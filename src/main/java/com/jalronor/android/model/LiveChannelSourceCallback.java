/*
 * Abstract handler that receives a LiveChannelSourceInfo and carries a channel id, a key, and
 * completed and played flags.
 */
package com.jalronor.android.model;

public abstract class LiveChannelSourceCallback {
	public boolean completed = false;
	public boolean played = false;
	public String channelId;
	public long key;
	public LiveChannelSourceCallback(String channelId, long key){
		this.channelId = channelId;
		this.key = key;
	}
	public abstract void onCompleted(LiveChannelSourceInfo info);
}
