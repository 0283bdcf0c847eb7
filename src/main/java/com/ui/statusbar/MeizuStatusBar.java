/*
 * Asks the window for dark status bar icons through hidden WindowManager.LayoutParams fields that
 * only some device builds add, reached with reflection. A true result also shows that the
 * extension is present.
 */
package com.ui.statusbar;

import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public final class MeizuStatusBar {

	/**
	 * 设置状态栏图标为深色 可以用来判断是否为Flyme用户
	 * 
	 * @param window
	 *            需要设置的窗口
	 * @return 成功执行返回true
	 */
	public static boolean setDarkStatusBarIcon(Window window) {
		boolean result = false;
		if (window != null) {
			try {
				WindowManager.LayoutParams lp = window.getAttributes();
				// On builds without these fields getDeclaredField throws, the exception is logged,
				// and the method returns false.
				Field darkFlag = WindowManager.LayoutParams.class
						.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
				Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
				darkFlag.setAccessible(true);
				meizuFlags.setAccessible(true);
				// The flag constant is static, so it is read with a null receiver, while the flag
				// set is read from this window's parameters.
				int bit = darkFlag.getInt(null);
				int value = meizuFlags.getInt(lp);
				// OR-ing the bit keeps any flags already set, and setAttributes then applies the
				// changed parameters to the window.
				meizuFlags.setInt(lp, value | bit);
				window.setAttributes(lp);
				result = true;
			} catch (Exception e) {
				Log.e("StatusBar", "setStatusBarDarkIcon: failed");
			}
		}
		return result;
	}
}
