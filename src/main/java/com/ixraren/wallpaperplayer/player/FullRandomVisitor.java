/*
 * Picks program indices uniformly at random in 0..count-1, so next and prev behave alike and may
 * repeat the current index. setup must come first, because mCount starts at 0 and nextInt(0)
 * throws.
 */
package com.ixraren.wallpaperplayer.player;

import com.ixraren.player.core.PlayPackage;

import java.util.Random;

class FullRandomVisitor extends PackageVisitor {
	Random rand = new Random();
	int mCount;
	int mIndex;
	
	@Override
	protected void setup(int count) {
		mCount = count;
	}

	@Override
	protected int seek(int index) {
		// A negative index draws a random index instead of being stored.
		if (index >= 0) {
			mIndex = index;
		}else{
			this.next();
		}
		return mIndex;
	}

	@Override
	protected int next() {
		mIndex = rand.nextInt(mCount);
		return mIndex;
	}

	@Override
	protected int prev() {
		mIndex = rand.nextInt(mCount);
		return mIndex;
	}

	@Override
	protected PlayPackage.VisitMethod tell() {
		return PlayPackage.VisitMethod.FULL_RANDOM;
	}

}
