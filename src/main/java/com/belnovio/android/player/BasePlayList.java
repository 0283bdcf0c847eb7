/*
 * Ordered list of play items with a cursor, mCurrentPos, that starts at -1. The get methods read
 * neighbouring items without moving the cursor, while toNext and toPreview move it only when the
 * target item exists. None of the methods synchronize.
 */
package com.belnovio.android.player;

import java.util.ArrayList;
import java.util.List;

public class BasePlayList{
	protected ArrayList<BasePlayItem> mPlayItems = new ArrayList<BasePlayItem>();
	
	protected int mCurrentPos = -1;
	
	public int getPlayCount(){
		return mPlayItems.size();
	}
	
	public int getCurrentPos() {
		return mCurrentPos;
	}

	/**
	 * No range check; an out-of-range value makes getCurrentItem return null until getStartItem
	 * clamps it.
	 */
	public void setCurrentPos(int currentPos) {
		this.mCurrentPos = currentPos;
	}
	
	public BasePlayItem getCurrentItem(){
		return getItem(mCurrentPos);
	}
	
	public BasePlayItem getNext(){
		return getItem(mCurrentPos+1);
	}
	
	/**
	 * From the initial -1, toNext returns item 0 and moves the cursor to 0; at the last item
	 * getItem returns null and the cursor stays where it is.
	 */
	public BasePlayItem toNext(){
		BasePlayItem next = getItem(mCurrentPos+1);
		if(next != null){
			mCurrentPos++;
		}
		return next;
	}
	
	public BasePlayItem getPreview(){
		return getItem(mCurrentPos-1);
	}
	
	/**
	 * At position 0 this returns null and leaves the cursor at 0.
	 */
	public BasePlayItem toPreview(){
		BasePlayItem preview = getItem(mCurrentPos-1);
		if(preview != null){
			mCurrentPos--;
		}
		return preview;
	}
	
	public BasePlayItem getItem(int pos){
		return (pos>= 0 && pos < mPlayItems.size()) ? mPlayItems.get(pos) : null;
	}
	
	public int indexOf(Object o){
		return mPlayItems.indexOf(o);
	}
	
	/**
	 * Clamps an unset or out-of-range cursor to 0; on an empty list the cursor becomes 0 and null
	 * is returned.
	 */
	public BasePlayItem getStartItem(){
		if(mCurrentPos < 0 || mCurrentPos >= mPlayItems.size())
			mCurrentPos = 0;
		return getCurrentItem();
	}
	
	public void addPlayItem(BasePlayItem item){
		if (item != null) {
			mPlayItems.add(item);
		}
	}
	public void addPlayItem(List<BasePlayItem> items){
		if (items != null) {
			mPlayItems.addAll(items);
		}
	}
}
