/*
 * Play item holding a list of play sources, a selected source index, and position and duration
 * values. The methods here touch the source list only inside a lock on the list object, and
 * getSources hands out a copy.
 */
package com.belnovio.android.player;

import com.belnovio.android.model.LockArrayList;

import java.util.ArrayList;

public class BasePlayItem{
	
	
	
	protected LockArrayList<BasePlaySource> mPlaySources = new LockArrayList<BasePlaySource>();
	/**
	 * -1 means no source has been chosen; getCurrentSource rewrites any out-of-range value to 0.
	 */
	protected int mPlaySourceIndex = -1;
	protected int mPosition;
	protected int mDuration;
	
	public int getPlaySourceIndex() {
		return mPlaySourceIndex;
	}
	public void setPlaySourceIndex(int playSourceIndex) {
		this.mPlaySourceIndex = playSourceIndex;
	}
	
	public void addSource(BasePlaySource src){
		synchronized (mPlaySources) {
			mPlaySources.add(src);
		}
	}
	
	public int getSourceSize(){
		synchronized (mPlaySources) {
			return mPlaySources.size();
		}
	}
	
	/**
	 * Copy taken under the lock, so later addSource calls do not change the returned list.
	 */
	public ArrayList<BasePlaySource> getSources(){
		synchronized (mPlaySources) {
			return new ArrayList<BasePlaySource>(mPlaySources);
		}
	}
	
	/**
	 * Resets an out-of-range index to 0 before reading. For example, index -1 with three sources
	 * returns the first source and leaves the index at 0; with no sources the index becomes 0 and
	 * null is returned.
	 */
	public BasePlaySource getCurrentSource(){
		synchronized (mPlaySources) {
			if(mPlaySourceIndex < 0 || mPlaySourceIndex >= mPlaySources.size())
				mPlaySourceIndex = 0;
			return (mPlaySources != null && mPlaySourceIndex >= 0 && mPlaySourceIndex < mPlaySources.size()) ? mPlaySources.get(mPlaySourceIndex) : null; 
		}
	
	}
	
	public boolean isSoftDecode(){
		return false;
	}

	public int getPosition() {
		return mPosition;
	}


public void setPosition(int position) {
		this.mPosition = position;
	}
	
	public int getDuration() {
		return mDuration;
	}
	
	public void setDuration(int duration) {
		this.mDuration = duration;
	}

}
