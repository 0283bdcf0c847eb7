/*
 * Uses reflection to check whether android.os.Build has a static hasSmartBar method and returns
 * that method's answer.
 */
package com.ui.statusbar;

import android.app.ActionBar;

import java.lang.reflect.Method;

public final class SmartBarCheck extends BaseHelper {

	private static Class<?> actionBarClass = ActionBar.class;

	/**
	 * 是否有smartbar
	 */
	public static boolean hasSmartBar() {
		boolean result = false;
		// Any failure leaves the result false, including a missing method or a null return, which
		// makes the unboxing cast throw.
		try {
			Method method = Class.forName("android.os.Build").getMethod(
					"hasSmartBar");
			result = (Boolean) method.invoke(null);
		} catch (Exception e) {
		}
		return result;
	}
}
