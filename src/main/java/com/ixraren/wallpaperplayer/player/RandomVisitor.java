/*
 * Yields package indexes in a shuffled order that is built once per program count. setup must run
 * before seek, next or prev, since it allocates and shuffles the order array. seek then picks the
 * start position, and next and prev walk the array from there, returning -1 past either end.
 */
package com.ixraren.wallpaperplayer.player;

import com.ixraren.player.core.PlayPackage;

import java.util.Random;

class RandomVisitor extends PackageVisitor {

    /**
     * Permutation of 0..mCount-1. The position in it is mIndex and its length is mCount.
     */
    int[] mVisitOrder;
    int mIndex;
    int mCount;
    Random rand = new Random();

    @Override
    protected void setup(int count) {
        // Reshuffles only when the count changes, so calling setup again with the same count keeps
        // the current order.
        if (mCount != count) {
            mCount = count;
            mVisitOrder = new int[mCount];
            for (int i = 0; i < mVisitOrder.length; ++i) {
                mVisitOrder[i] = i;
            }
            // Swaps each slot with a slot drawn from the whole array, so every entry stays present
            // exactly once.
            for (int i = 0; i < mVisitOrder.length; ++i) {
                int ei = rand.nextInt(mVisitOrder.length);
                int temp = mVisitOrder[i];
                mVisitOrder[i] = mVisitOrder[ei];
                mVisitOrder[ei] = temp;
            }
        }
    }

    @Override
    protected PlayPackage.VisitMethod tell() {
        return PlayPackage.VisitMethod.RANDOM;
    }

    @Override
    protected int seek(int index) {
        // A non-negative index is moved to the front. For example, order [2,0,1] with seek(1)
        // swaps slots 0 and 2, giving [1,0,2], and returns 1. If the index is not in the order,
        // mIndex is left unchanged.
        if (index >= 0) {
            for (int i = 0; i < mCount; ++i) {
                if (mVisitOrder[i] == index) {
                    int temp = mVisitOrder[0];
                    mVisitOrder[0] = index;
                    mVisitOrder[i] = temp;
                    mIndex = 0;
                }
            }
        } else if (index == -1) {
            // -1 means the first entry of the order, and any other negative value means the last.
            mIndex = 0;
        } else {
            mIndex = mCount - 1;
        }
        return mVisitOrder[mIndex];
    }

    @Override
    protected int next() {
        if (mIndex + 1 < mCount) {
            return mVisitOrder[++mIndex];
        }
        return -1;
    }

    @Override
    protected int prev() {
        if (mIndex > 0) {
            return mVisitOrder[--mIndex];
        }
        return -1;
    }

}
