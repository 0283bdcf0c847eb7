/*
 * Declares JNI entry points into the native Samba library. SambaManager uses the init, directory
 * and last-error calls, and opening a directory or file hands out an integer id that is passed
 * back to the read and close calls.
 */
package com.belnovio.android.net.share;

public class SambaNativeHelper {
	public static native String sambaWrapfile(String sambaFileUrl,
			String host);

	public static native int sambaInit(Object context, String workdir);

	public static native void sambaDestroy();

	public static native int sambaOpendir(String uri, String username,
			String password);

	public static native String sambaGetdents(int dirId);

	public static native void sambaClosedir(int dirId);

	public static native int sambaOpenfile(String uri);

	public static native int sambaReadfile(int fd, byte[] buffer, int size);

	public static native void sambaClosefile(int fd);
	
	public static native int sambaGetLastError();
}
