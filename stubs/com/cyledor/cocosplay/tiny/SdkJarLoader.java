package com.cyledor.cocosplay.tiny;

import android.content.Context;

import dalvik.system.DexClassLoader;

/**
 * Stand-in for the CocosPlay game SDK's jar loader: opens the downloaded SDK jar with a class loader.
 */
final class SdkJarLoader
{
	private static ClassLoader loader;

	private SdkJarLoader()
	{
	}

	static void load(Context context, String jarPath, String optimizedDirectory, String librarySearchPath)
	{
		loader = new DexClassLoader(jarPath, optimizedDirectory, librarySearchPath, context.getClassLoader());
	}

	static boolean isLoaded()
	{
		return loader != null;
	}
}
