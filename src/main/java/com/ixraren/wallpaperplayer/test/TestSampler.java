/*
 * Chooses a sample of a package's program indices for a sampling test run. The constructor reads
 * level, scope, percent and seed from the package extras through Config, and seeds a Random with
 * the seed so a given configuration repeats the same picks. setup() must supply the program count
 * before next() can advance; seek() positions at an index and its group, or restarts from the
 * beginning when given a negative index. next() moves forward, skipping programs that fail the
 * type prefix or the percentage roll, and forces one random pick in any group that would otherwise
 * contribute nothing. prev() always returns -1, so only forward visits occur.
 */
package com.ixraren.wallpaperplayer.test;

import android.os.Bundle;

import com.ixraren.player.core.PlayGroup;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PropConfigurableKey;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropertySet;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.wallpaperplayer.player.PackageVisitor;

import java.io.Serializable;
import java.util.Random;

public class TestSampler extends PackageVisitor implements Dumpable {
	static Config sConfig = new Config();
	private static final String TAG = "TestSampler";
	/**
	 * Shared placeholder group used by seek() when restarting from the beginning.
	 */
	private static final PlayGroup sEmptyGroup = new PlayGroup();

	private int mLevel;

	private String mScope;

	private int mPercent;

	private int mSeed;

	private int mCount;

	private int mIndex;

	private PlayGroup mRootGroup;

	private PlayGroup mGroup;

	private int mGroupCount;

	private Random mRand;

	private PlayPackage mPackage;

	public TestSampler(PlayPackage pkg) {
		mPackage = pkg;
		Bundle bundle = pkg.getExtra();
		if (bundle != null) {
			Config config = new Config(bundle);
			mLevel = config.getPropDef(Config.PROP_LEVEL, mLevel);
			mScope = config.getPropDef(Config.PROP_SCOPE, mScope);
			mPercent = config.getPropDef(Config.PROP_PERCENT, mPercent);
			mSeed = config.getPropDef(Config.PROP_SEED, mSeed);
		}
		mRand = new Random(mSeed);
		mRootGroup = mPackage.getRootGroup();

	}

	@Override
	protected void setup(int count) {
		mCount = count;
	}

	@Override
	protected int seek(int index) {
		// Logs a new Throwable so the log shows the stack of whoever asked to seek.
		Log.d(TAG, "seek " + index, new Throwable());
		if (index >= 0) {
			mIndex = index;
			if (mRootGroup != null) {
				mGroup = mRootGroup.getGroup(mIndex, mLevel);
			}
		} else {
			mIndex = -1;
			if (mRootGroup != null) {
				mGroup = sEmptyGroup;
				// A count of 1 marks the placeholder as already served, so it never triggers a
				// forced pick before the first real group is entered.
				mGroupCount = 1;
			}
			return next();
		}
		return mIndex;
	}

	@Override
	protected int prev() {
		return -1;
	}

	@Override
	protected int next() {
		int i = -1;
		while (mIndex + 1 < mCount) {
			mIndex++;

			if (mGroup != null) {
				// mGroup is only ever set while mRootGroup is non-null, so the getGroup call below
				// has a root to read.
				if (mIndex >= mGroup.getEnd()) {
					if (mGroupCount == 0) {
						// Example: group begin 8, size 4 (end 12) with no picks; reaching index 12
						// picks one of 8 to 11, and mIndex becomes 11 so the next call resumes at
						// 12 and enters the following group.
						i = mRand.nextInt(mGroup.getSize()) + mGroup.getBegin();
						mIndex = mGroup.getEnd() - 1;
						Log.d(TAG, "next: force one case in group " + mGroup + " at " + i);
						mGroupCount++;
						return i;
					}
					mGroup = mRootGroup.getGroup(mIndex, mLevel);
					mGroupCount = 0;
				}
			}

            PlayProgram p = mPackage.getProgram(mIndex);
			if (mScope != null) {
				String mine = p.getProp(PlayProgram.PROP_MINE_TYPE);
				// A program with no PROP_MINE_TYPE value is skipped whenever a scope is set; a
				// null scope keeps every type.
				if (mine == null || !mine.startsWith(mScope)) {
					Log.d(TAG, "next: skip " + mIndex + " by mine " + mine);
					continue;
				}
			}

			if (mPercent > 0) {
				// With mPercent 25 only rolls 0 to 24 pass, about a quarter of programs; 0
				// disables the roll entirely.
				int rand = mRand.nextInt(100);
				if (rand >= mPercent) {
					Log.d(TAG, "next: skip " + mIndex + " by rand " + rand);
					continue;
				}
			}

			i = mIndex;
			mGroupCount++;
			Log.d(TAG, "next: use " + mIndex);
			return i;
		}
		// The final group has no following index to trigger its forced pick inside the loop.
		if (mGroup != null && mGroupCount == 0) {
			i = mRand.nextInt(mGroup.getSize()) + mGroup.getBegin();
			Log.d(TAG, "next: force one case in group " + mGroup + " at " + i);
			mGroupCount++;
		}
		// Returns -1 once the last index is passed and no forced pick is owed.
		return i;
	}

	@Override
	protected PlayPackage.VisitMethod tell() {
		return PlayPackage.VisitMethod.SAMPLING;
	}

	@Override
	public void dump(Dumpper dumpper) {
		dumpper.dump("sConfig", sConfig);
		dumpper.dump("mLevel", mLevel);
		dumpper.dump("mScope", mScope);
		dumpper.dump("mPercent", mPercent);
		dumpper.dump("mSeed", mSeed);
		dumpper.dump("mCount", mCount);
		dumpper.dump("mIndex", mIndex);
		dumpper.dump("mRootGroup", mRootGroup);
		dumpper.dump("mGroup", mGroup);
		dumpper.dump("mGroupCount", mGroupCount);
	}

	/**
	 * Config stores each property in a Bundle under "test." plus the lowercased key name, so the
	 * same package extras can carry these settings.
	 */
	static class Config extends PropertySet {
		@SuppressWarnings("unchecked")
		public static final PropConfigurableKey<Integer> PROP_LEVEL = new PropConfigurableKey<Integer>("分类级别",
				new Integer[] { 0, 1, 2, 3, 4 });

		public static final PropConfigurableKey<String> PROP_SCOPE = new PropConfigurableKey<String>("类型范围",
				new String[] { null, "audio/", "video/" });

		@SuppressWarnings("unchecked")
		public static final PropConfigurableKey<Integer> PROP_PERCENT = new PropConfigurableKey<Integer>("百分比",
				new Integer[] { 0, 10, 25, 50 });

		@SuppressWarnings("unchecked")
		public static final PropConfigurableKey<Integer> PROP_SEED = new PropConfigurableKey<Integer>("随机种子",
				new Integer[] { 0, 1, 2, 3, 4 });

		Bundle mBundle;

		Config() {
			this(new Bundle());
		}

		Config(Bundle bundle) {
			mBundle = bundle;
		}

		@Override
		synchronized protected <E> void setProp(PropKey<E> key, E value) {
			// The value is cast to Serializable, so only serializable values such as the Integer
			// and String choices can be stored.
			mBundle.putSerializable("test." + key.getName().toLowerCase(), (Serializable) value);
		}

		@Override
		synchronized public <E> E getProp(PropKey<E> key) {
			@SuppressWarnings("unchecked")
			E value = (E) mBundle.getSerializable("test." + key.getName().toLowerCase());
			return value;
		}
	}
}
