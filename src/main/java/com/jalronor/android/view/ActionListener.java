package com.jalronor.android.view;

/**
 * Moves a list of the flip topic screen reports to its screen: ACTION_DOWN or ACTION_UP when a key
 * moved the selection, with the newly selected row as extra.
 */
public interface ActionListener {
	String ACTION_DOWN = "down";
	String ACTION_UP = "up";

	void onAction(String action, int extra);
}
