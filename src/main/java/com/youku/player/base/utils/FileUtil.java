package com.youku.player.base.utils;

import com.youku.player.base.logger.LG;
import com.youku.player.manager.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the player: folders and files made on demand, text written and read, and the
 * player's cache folders (one per video id) under the app's cache directory.
 */
public class FileUtil {
	private static final String TAG = "FileUtil";

	/**
	 * The file of the given name in the cache folder of a video id.
	 */
	public static File getCacheFile(String id, String fileName) {
		File dir = new File(new File(AppContext.getContext().getCacheDir(), "youku_player"), String.valueOf(id));
		return new File(dir, fileName);
	}

	/**
	 * Makes the folder and its parents; true when it exists afterwards.
	 */
	public static boolean makeFolders(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Makes the file's folder and the (empty) file if missing; null when that fails.
	 */
	public static File makeDIRAndCreateFile(String filePath) {
		File file = new File(filePath);
		return makesureCreateFile(file, false) ? file : null;
	}

	/**
	 * Makes sure the file exists, with its folder; with recreate an existing file is emptied.
	 */
	public static boolean makesureCreateFile(File file, boolean recreate) {
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
				return false;
			}
			if (file.exists()) {
				if (!recreate) {
					return true;
				}
				if (!file.delete()) {
					return false;
				}
			}
			return file.createNewFile();
		} catch (IOException e) {
			LG.e(TAG, "makesureCreateFile " + file + " " + e);
			return false;
		}
	}

	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	/**
	 * Writes the text (UTF-8), appending or replacing; false on failure.
	 */
	public static boolean writeFile(File file, String content, boolean append) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, append);
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			LG.e(TAG, "writeFile " + file + " " + e);
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * The text of a cached file of a video id in the charset; null when it cannot be read.
	 */
	public static String readFile(String id, String fileName, String charset) {
		File file = getCacheFile(id, fileName);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString(charset);
		} catch (IOException e) {
			LG.e(TAG, "readFile " + file + " " + e);
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
