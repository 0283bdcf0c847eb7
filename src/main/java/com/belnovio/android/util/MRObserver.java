/*
 * Contract for receiving a named notification with its source and extra info.
 */
package com.belnovio.android.util;

public interface MRObserver {
	public void notify(String name, Object observable, Object info);
}
