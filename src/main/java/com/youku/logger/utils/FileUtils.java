package com.youku.logger.utils;

import java.io.File;

/**
 * File helpers of the log upload.
 */
public class FileUtils {
	/**
	 * Deletes the folder with everything in it; true when it is gone.
	 */
	public static boolean deleteDirectory(String path) {
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete() || !file.exists();
	}
}
