/*
 * Contract for something a border can frame: size, position, focus.
 */
package com.jalronor.android.view;

import android.graphics.Point;

public interface BorderTarget {
	int getBorderWidth();

	int getBorderHeight();
	
	Point getPosition();
	
	boolean requestFocus();
}
