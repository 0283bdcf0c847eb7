/*
 * Stand-in for the TV device framework (com.ixraren.framework.tv, the TV set's system library,
 * not part of this program): a device without TV inputs or tuners. Properties are kept in memory.
 */
package com.ixraren.framework.tv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TvProperties {
	public interface ChangeListener {
		<E> void onPropChange(Key<E> key, E value);
	}

	private final Map<Key<?>, Object> mProps = new HashMap<Key<?>, Object>();
	private final List<ChangeListener> mListeners = new ArrayList<ChangeListener>();

	@SuppressWarnings("unchecked")
	public synchronized <E> E getProp(Key<E> key) {
		return (E) mProps.get(key);
	}

	/** Stores the value and tells the listeners; true when it was stored. */
	public <E> boolean setProp(MutableKey<E> key, E value) {
		List<ChangeListener> listeners;
		synchronized (this) {
			mProps.put(key, value);
			listeners = new ArrayList<ChangeListener>(mListeners);
		}
		for (ChangeListener l : listeners) {
			l.onPropChange(key, value);
		}
		return true;
	}

	public synchronized void registerChangeListener(ChangeListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}
}
