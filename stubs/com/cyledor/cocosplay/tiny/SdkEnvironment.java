package com.cyledor.cocosplay.tiny;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the CocosPlay game SDK's environment: where the downloaded SDK jar, its optimized dex
 * and its native libraries live under the app's files.
 */
final class SdkEnvironment
{
	private static File root;

	private SdkEnvironment()
	{
	}

	static void init(Context context)
	{
		root = new File(context.getApplicationContext().getFilesDir(), "cocosplay");
	}

	static String getSdkPath()
	{
		return new File(root, "cocosplay_sdk.jar").getPath();
	}

	static String getOptimizedDirectory()
	{
		File dir = new File(root, "dex");
		dir.mkdirs();
		return dir.getPath();
	}

	static String getLibrarySearchPath()
	{
		return new File(root, "lib").getPath();
	}
}
