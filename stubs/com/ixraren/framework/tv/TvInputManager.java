/*
 * Stand-in for the TV device framework (com.ixraren.framework.tv, the TV set's system library,
 * not part of this program): a device without TV inputs or tuners. Properties are kept in memory.
 */
package com.ixraren.framework.tv;

import android.content.Context;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class TvInputManager {
	public interface OnServiceInitCompleteListener {
		void onServiceInitCompleted();
	}

	public interface OnTvInputChangeListener {
		void onInputAdded(TvInput input);

		void onInputRemoved(TvInput input);

		void onInputStateChanged(TvInput input, TvInput.Status status);
	}

	private static TvInputManager sInstance;
	private final List<TvInput> mInputs = new ArrayList<TvInput>();
	private TvInput mCurrent;
	private final List<OnTvInputChangeListener> mChangeListeners = new ArrayList<OnTvInputChangeListener>();
	private boolean mFull = true;
	private Rect mRect;

	public static synchronized TvInputManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TvInputManager();
		}
		return sInstance;
	}

	/** The TV service is ready at once: the listener is called right away. */
	public void registerServiceInitCompleteListener(OnServiceInitCompleteListener listener) {
		listener.onServiceInitCompleted();
	}

	public synchronized void registerTvInputChangeListener(OnTvInputChangeListener listener) {
		if (!mChangeListeners.contains(listener)) {
			mChangeListeners.add(listener);
		}
	}

	public synchronized List<TvInput> getTvInputList() {
		return new ArrayList<TvInput>(mInputs);
	}

	public synchronized TvInput getCurrentTvInput() {
		return mCurrent;
	}

	public synchronized boolean selectTvInput(TvInput input) {
		if (input == null || !mInputs.contains(input)) {
			return false;
		}
		mCurrent = input;
		return true;
	}

	/** Where the TV picture is shown: full screen, or the rectangle. */
	public synchronized void setPosition(boolean full, Rect rect) {
		mFull = full;
		mRect = rect;
	}
}
