/*
 * Visits package indexes in plain ascending order between 0 and the count given to setup. seek
 * sets the position, and next and prev step it by one, returning -1 at the ends. For example, with
 * count 3, seek(-2) gives 2, next gives -1 and prev gives 1.
 */
package com.ixraren.wallpaperplayer.player;

import com.ixraren.player.core.PlayPackage;

/**
 * 顺序访问器。
 */
class SequencePackageVisitor extends PackageVisitor {

    int mIndex;
    int mCount;

    @Override
    protected void setup(int count) {
        mCount = count;
    }

    @Override
    protected PlayPackage.VisitMethod tell() {
        return PlayPackage.VisitMethod.SEQUENCE;
    }

    @Override
    protected int seek(int index) {
        if (index >= 0) {
            // A non-negative index is stored as given, without being checked against mCount.
            mIndex = index;
        } else if (index == -1) {
            mIndex = 0;
        } else {
            mIndex = mCount - 1;
        }
        return mIndex;
    }

    @Override
    protected int next() {
        if (mIndex + 1 < mCount) {
            return ++mIndex;
        }
        // The position stays at the last index, so a later prev still works.
        return -1;
    }

    @Override
    protected int prev() {
        if (mIndex > 0) {
            return --mIndex;
        }
        return -1;
    }

}
