/*
 * Base for strategies that step through a package's program indices. create builds the concrete
 * visitor for a VisitMethod, wraps ordinals 3..5 in CyclePackageVisitor and calls setup with the
 * package's program count. change reuses or unwraps an existing visitor when only the cycle flag
 * differs, relying on tell to learn the current method.
 */
package com.ixraren.wallpaperplayer.player;

import com.ixraren.player.core.PlayPackage;
import com.ixraren.wallpaperplayer.test.TestSampler;

public abstract class PackageVisitor {
	protected static final String TAG = "PackageVisitor";
	
	static PackageVisitor create(PlayPackage pkg, PlayPackage.VisitMethod n) {
		PackageVisitor visitor = null;
		switch (n) {
		case SINGLE:
		case CYCLE_SINGLE:
			visitor = new SinglePackageVisitor();
			break;
		case SEQUENCE:
		case CYCLE_SEQUENCE:
			visitor = new SequencePackageVisitor();
			break;
		case RANDOM:
		case CYCLE_RANDOM:
			visitor = new RandomVisitor();
			break;
		case FULL_RANDOM:
			visitor = new FullRandomVisitor();
			break;
		case SAMPLING:
			visitor = new TestSampler(pkg);
			break;
		}
		// ordinals 3..5 are the cycle variants
		if (n.ordinal() >= 3 && n.ordinal() < 6) {
			visitor = new CyclePackageVisitor(visitor);
		}
		// setup runs on the wrapper when there is one, and the wrapper forwards the count to the
		// inner visitor.
		visitor.setup(pkg.getProgramCount());
		return visitor;
	}

	/**
	 * A null method defaults to SEQUENCE. Turning cycle on wraps the same visitor (for example
	 * ordinal 1 to 4), and turning it off returns the inner one, so the current index is kept in
	 * both cases. Any other change builds a fresh visitor through create.
	 */
	static PackageVisitor change(PackageVisitor visitor, PlayPackage pkg, PlayPackage.VisitMethod n) {
		PackageVisitor nv;
		PlayPackage.VisitMethod o = visitor.tell();
		if (n == null) {
			n = PlayPackage.VisitMethod.SEQUENCE;
		}
		if (o == n) {
			nv = visitor;
		} else if (o.ordinal() < 3 && o.ordinal() + 3 == n.ordinal()) {
			nv = new CyclePackageVisitor(visitor);
		} else if (n.ordinal() < 3 && n.ordinal() + 3 == o.ordinal()) {
			// An old ordinal of 3..5 is reported only by the cycle wrapper, so the cast holds
			// here.
			nv = ((CyclePackageVisitor)visitor).getRealVisitor();
		} else {
			nv = create(pkg, n);
		}
		return nv;
	}

	public int get() {
		return 0;
	}

	protected abstract void setup(int count);

	protected abstract int seek(int index);

	protected abstract int next();

	protected abstract int prev();

	protected abstract PlayPackage.VisitMethod tell();
}
