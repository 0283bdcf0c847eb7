/*
 * Wraps another visitor so that navigation wraps around. When the inner visitor's next or prev
 * returns a negative index, it re-seeks that same inner visitor with -1 (after next) or -2 (after
 * prev). setup and seek pass straight through.
 */
package com.ixraren.wallpaperplayer.player;

import com.ixraren.player.core.PlayPackage;

class CyclePackageVisitor extends PackageVisitor {
	PackageVisitor mRealVisitor;

	CyclePackageVisitor(PackageVisitor v) {
		mRealVisitor = v;
	}

	PackageVisitor getRealVisitor(){
		return mRealVisitor;
	}

	@Override
	protected void setup(int count) {
		mRealVisitor.setup(count);
	}

	@Override
	protected int seek(int index) {
		return mRealVisitor.seek(index);
	}

	@Override
	protected int next() {
		int n = mRealVisitor.next();
		if (n < 0) {
			n = mRealVisitor.seek(-1);
		}
		return n;
	}

	@Override
	protected int prev() {
		int n = mRealVisitor.prev();
		if (n < 0) {
			n = mRealVisitor.seek(-2);
		}
		return n;
	}

	/**
	 * Reports the constant three ordinals after the inner visitor's method; for example, an inner
	 * ordinal of 1 returns the constant at ordinal 4.
	 */
	@Override
	protected PlayPackage.VisitMethod tell() {
		// cycle variants follow their plain counterparts in the enum
		return PlayPackage.VisitMethod.values()[mRealVisitor.tell().ordinal() + 3];
	}
}
