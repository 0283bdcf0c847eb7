/*
 * Receives a ViewCreater's focus changes, once with the new focus state and once without.
 */
package com.jalronor.android.viewcreater;

public interface FocusEventListener {
	void onFocusChange(ViewCreater creater, boolean hasFocus);
	void onFocusChanged(ViewCreater creater);
}
