/*
 * Single-method callback with no arguments and no result.
 */
package com.jalronor.android.view;

public interface BoxClearListener{
	void onClear();
}
