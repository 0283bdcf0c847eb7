package com.cyledor.cocosplay.tiny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.youku.player.utils.ProcessUtils;

/**
 * Stand-in for the CocosPlay game SDK's helpers, with the members the SDK's launcher classes call.
 */
final class CocosPlayUtils
{
	private CocosPlayUtils()
	{
	}

	static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	static String getProcessName(Context context)
	{
		String name = ProcessUtils.getProcessName(context);
		return name != null ? name : context.getPackageName();
	}

	static boolean isCocosPlayProcess(Context context)
	{
		return getProcessName(context).endsWith("COCOSPLAY_PROCESS");
	}

	static boolean isSdkLoaded(Context context)
	{
		return SdkJarLoader.isLoaded();
	}

	static void restartProcess(Context context, int pid, Intent intent)
	{
		context.startActivity(intent);
		android.os.Process.killProcess(pid);
	}

	static void addShortcut(Activity activity, Intent intent, String shortcutName, Bitmap bitmap)
	{
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		activity.sendBroadcast(shortcut);
	}
}
