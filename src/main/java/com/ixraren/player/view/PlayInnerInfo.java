/*
 * Holds short-lived on-screen player state: whether a seek is in progress, the seek position and
 * direction, the toast text and the full-screen flag. Each public setter and reset writes its
 * fields and then calls the subclass's notifyChange. apply copies another instance's fields
 * without notifying.
 */
package com.ixraren.player.view;

import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;

public abstract class PlayInnerInfo implements Dumpable {
    private static final String TAG = PlayInnerInfo.class.getSimpleName();

    private boolean mSeeking;
    private int mSeekPos;
    private String mToastText;
    private boolean mIsFullScreen = false;

    /**
     * These give the direction of the last setSeekPosition step; setSeeking and reset set it back
     * to NONE.
     */
    public static final int SEEK_DIR_NONE = 0;
    public static final int SEEK_DIR_SUB = 1;
    public static final int SEEK_DIR_ADD = 2;

    private int mSeekDir;
    public boolean isSeeking() {
        return mSeeking;
    }

    public int getSeekPosition() {
        return mSeekPos;
    }
    
    public int getSeekDirection(){
    	return mSeekDir;
    }

    public String getToastText() {
        return mToastText;
    }

    public boolean isFull(){
        return mIsFullScreen;
    }

    /**
     * Leaves mIsFullScreen unchanged; only the seek state and the toast text are cleared.
     */
    public void reset() {
        mSeeking = false;
        mSeekPos = 0;
        mSeekDir = PlayInnerInfo.SEEK_DIR_NONE;
        mToastText = "";
        notifyChange();
    }

    public void setSeeking(boolean seeking, int position) {
        mSeeking = seeking;
        mSeekPos = position;
        mSeekDir = PlayInnerInfo.SEEK_DIR_NONE;
        notifyChange();
    }

    public void setSeekPosition(int position) {
        // Compares against the previous seek position. Starting from 100, moving to 80 or staying
        // at 100 gives SUB, and moving to 120 gives ADD.
        if(position <= mSeekPos){
        	mSeekDir = PlayInnerInfo.SEEK_DIR_SUB;
        }else{
        	mSeekDir = PlayInnerInfo.SEEK_DIR_ADD;
        }
        mSeekPos = position;
        Log.e(TAG, "mSeekDir->"+mSeekDir+"mSeekPos->"+mSeekPos+"position->"+position);
        notifyChange();
    }

    public void setToastText(String text) {
        mToastText = text;
        notifyChange();
    }

    public void setFull(boolean full){
        mIsFullScreen = full;
        notifyChange();
    }

    @Override
    public void dump(Dumpper dumpper) {
        dumpper.dump("mSeeking", mSeeking);
        dumpper.dump("mSeekDir", mSeekDir);
        dumpper.dump("mSeekPos", mSeekPos);
        dumpper.dump("mToastResId", mToastText);
        dumpper.dump("mIsFullScreen",mIsFullScreen);
    }

    protected abstract void notifyChange();

    /**
     * Does not call notifyChange, so the caller decides when listeners learn about the copied
     * state.
     */
    protected void apply(PlayInnerInfo info) {
        mSeeking = info.mSeeking;
        mSeekPos = info.mSeekPos;
        mSeekDir = info.mSeekDir;
        mToastText = info.mToastText;
        mIsFullScreen = info.mIsFullScreen;
    }
}
