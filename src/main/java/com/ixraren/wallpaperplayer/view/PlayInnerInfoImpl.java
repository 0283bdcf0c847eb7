/*
 * Sends inner-info changes to the owning PlayInfoForUIImpl along with the previous state. Nested
 * changes are folded into one more round. The private constructor builds ownerless instances used
 * only as snapshots.
 */
package com.ixraren.wallpaperplayer.view;

import com.ixraren.player.view.PlayInnerInfo;

public class PlayInnerInfoImpl extends PlayInnerInfo {

    private PlayInnerInfoImpl mOld;
    private PlayInfoForUIImpl mOwner;
    private boolean mBusy;
    private boolean mPending;

    private PlayInnerInfoImpl() {
    }

    public PlayInnerInfoImpl(PlayInfoForUIImpl owner) {
        mOld = new PlayInnerInfoImpl();
        mOwner = owner;
    }

    /**
     * A call made while listeners are running only sets mPending, and one more round runs
     * afterwards. The snapshot taken before the callbacks becomes mOld, so the next round's "old"
     * is the state those listeners were shown, even if it changed during the callbacks.
     */
    @Override
    protected void notifyChange() {
        if (mBusy) {
            mPending = true;

        } else {
            mBusy = true;
            PlayInnerInfoImpl notified = new PlayInnerInfoImpl();
            notified.apply(this);
            mOwner.notifyInnerInfoChange(mOld, this);
            mOld.apply(notified);
            mBusy = false;
            if (mPending) {
                mPending = false;
                notifyChange();
            }
        }
    }
}
