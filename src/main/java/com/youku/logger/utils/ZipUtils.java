/*
 * Writes a collection of files and directories into one zip archive. It recurses into directories
 * so that each regular file becomes an entry named by its path from the top-level item; file a.txt
 * inside directory logs, for example, becomes logs/a.txt. Copying uses 1 MB buffers.
 */
package com.youku.logger.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	private static final int BUFF_SIZE = 1 * 1024 * 1024; // 1M Byte

	public static void zipFiles(Collection<File> resFileList, File zipFile)
			throws IOException {

		if (!zipFile.exists()) {
			zipFile.createNewFile();
		}
		ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipFile), BUFF_SIZE));

		for (File resFile : resFileList) {

			zipFile(resFile, zipout, "");
		}
		zipout.close();
	}

	public static void zipFile(File resFile, ZipOutputStream zipout,
			String rootpath) throws FileNotFoundException, IOException {
		// A separator is added only when a parent path exists, so top-level items get just their
		// own name.
		rootpath = rootpath
				+ (rootpath.trim().length() == 0 ? "" : File.separator)
				+ resFile.getName();
		// Reinterprets the name's ISO-8859-1 bytes as GB2312 before the name becomes the entry
		// name.
		rootpath = new String(rootpath.getBytes("8859_1"), "GB2312");
		// Directories add no entry of their own, so an empty directory does not appear in the
		// archive.
		if (resFile.isDirectory()) {
			File[] fileList = resFile.listFiles();
			for (File file : fileList) {
				zipFile(file, zipout, rootpath);
			}
		} else {
			byte buffer[] = new byte[BUFF_SIZE];
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(resFile), BUFF_SIZE);
			zipout.putNextEntry(new ZipEntry(rootpath));
			int realLength;
			while ((realLength = in.read(buffer)) != -1) {
				zipout.write(buffer, 0, realLength);
			}
			in.close();
			zipout.flush();
			zipout.closeEntry();
		}
	}
}
