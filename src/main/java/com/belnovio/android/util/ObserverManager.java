package com.belnovio.android.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide notification centre: observers register for a named event and notify() calls each
 * observer of that name, in the order they registered, on the caller's thread. An observer may
 * add or remove observers while it is being notified.
 */
public final class ObserverManager {
	private static final String LOG_TAG = "ObserverManager";
	private static ObserverManager instance = null;

	private final Map<String, List<MRObserver>> observers = new HashMap<String, List<MRObserver>>();

	public static synchronized ObserverManager getInstance() {
		if (instance == null)
			instance = new ObserverManager();
		return instance;
	}

	/**
	 * The same observer is kept once per name.
	 */
	public void addObserver(String name, MRObserver observer) {
		if (name == null || observer == null)
			return;
		synchronized (observers) {
			List<MRObserver> list = observers.get(name);
			if (list == null) {
				list = new ArrayList<MRObserver>();
				observers.put(name, list);
			}
			if (!list.contains(observer))
				list.add(observer);
		}
	}

	public void removeObserver(String name, MRObserver observer) {
		if (name == null || observer == null)
			return;
		synchronized (observers) {
			List<MRObserver> list = observers.get(name);
			if (list != null) {
				list.remove(observer);
				if (list.isEmpty())
					observers.remove(name);
			}
		}
	}

	/**
	 * Removes every observer of the name.
	 */
	public void removeObserver(String name) {
		if (name == null)
			return;
		synchronized (observers) {
			observers.remove(name);
		}
	}

	/**
	 * Removes the observer from every name it registered for.
	 */
	public void removeObserver(MRObserver observer) {
		if (observer == null)
			return;
		synchronized (observers) {
			String[] names = observers.keySet().toArray(new String[0]);
			for (String name : names) {
				removeObserver(name, observer);
			}
		}
	}

	public void notify(String name, Object observable, Object info) {
		if (name == null)
			return;
		MRObserver[] targets;
		synchronized (observers) {
			List<MRObserver> list = observers.get(name);
			if (list == null || list.isEmpty())
				return;
			targets = list.toArray(new MRObserver[0]);
		}
		for (MRObserver observer : targets) {
			observer.notify(name, observable, info);
		}
	}

	/**
	 * Writes each event name with its observers to the debug log.
	 */
	public void log() {
		synchronized (observers) {
			for (Map.Entry<String, List<MRObserver>> entry : observers.entrySet()) {
				StringBuilder sb = new StringBuilder(entry.getKey()).append(':');
				for (MRObserver observer : entry.getValue()) {
					sb.append(' ').append(observer.getClass().getName());
				}
				Log.d(LOG_TAG, sb.toString());
			}
		}
	}
}
