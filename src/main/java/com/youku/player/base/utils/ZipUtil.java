/*
 * Extracts a zip archive into a directory and builds zip archives from a file or directory tree.
 * unZipFile walks the entries with a ZipInputStream to get their names, reads each entry's bytes
 * through a ZipFile opened on the same archive, and deletes the archive afterwards whether
 * extraction succeeds or fails. The public zip method picks an output name and opens the stream.
 * The private zip then recurses through directories, adding a directory entry for each subfolder
 * via createZipNode and a file entry for each file via zipFile, with the entry prefix growing at
 * each level.
 */
package com.youku.player.base.utils;

import com.youku.player.base.logger.LG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	private static final String TAG = ZipUtil.class.getSimpleName();

	/**
	 * 功能说明：把zip文件解压到指定目录下（去掉条目的第一层目录），解压成功后删除zip文件
	 * @param zipFileName
	 * @param targetPath 为空时使用zip文件名（去掉扩展名）作为目录
	 */
	public static boolean unZipFile(String zipFileName, String targetPath) {
		String outPathString = targetPath;

		if (outPathString == null || "".equals(outPathString)) {
			// Example: "/sdcard/a/pkg.zip" gives "/sdcard/a/pkg", and a trailing separator is
			// added below; a name with no dot makes lastIndexOf return -1, so substring throws.
			outPathString = zipFileName.substring(0, zipFileName.lastIndexOf("."));
		}

		if (!outPathString.endsWith(File.separator)) {
			outPathString += File.separator;
		}
		File zipFile = new File(zipFileName);
		LG.d(TAG, "zipfile path:" + zipFile.getPath() + " ,targetPath : " + targetPath);
		LG.d(TAG, "start unzip file....");
		ZipFile zipFile2 = null;
		ZipInputStream zipInputStream = null;
		InputStream input = null;
		OutputStream output = null;
		try {
			zipFile2 = new ZipFile(zipFile);
			zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
			// The canonical target with a trailing separator is the prefix that every extracted
			// file's canonical path must start with.
			String canonicalOutPath = new File(outPathString).getCanonicalPath();
			if (!canonicalOutPath.endsWith(File.separator)) {
				canonicalOutPath += File.separator;
			}
			ZipEntry zipEntry = null;
			String szName = "";
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				szName = zipEntry.getName();
				// Directory entries are not created here; parent folders of a file entry are
				// created before the file is written.
				if (zipEntry.isDirectory()) {
					// 目录条目跳过
				} else {
					if (StringUtil.isEmpty(szName)) {
						LG.d(TAG, "unZipFile FAILED fileName is empty!~~~");
						return false;
					}
					// Only the text up to the first slash is dropped: "root/sub/a.txt" becomes
					// "sub/a.txt", and a name with no slash is kept whole.
					int i = szName.indexOf("/");
					if (i != -1) {
						szName = szName.substring(i + 1);
					}
					File file = new File(outPathString + szName);
					// Rejects an entry whose remaining path resolves outside the target, for
					// example through ".." segments; the IOException reaches the catch, which
					// deletes the archive and returns false.
					if (!file.getCanonicalPath().startsWith(canonicalOutPath)) {
						throw new IOException("zip entry outside target directory: " + zipEntry.getName());
					}
					//判断file是否已经存在
					if (file.exists()) {
						// An existing file is replaced rather than appended to.
						file.delete();
					}
					FileUtil.makeFolders(file.getParent());
					file.createNewFile();
					output = new FileOutputStream(file);
					input = zipFile2.getInputStream(zipEntry);
					byte[] buf = new byte[1024];
					int temp;
					// Copies in 1024-byte chunks and flushes after each write.
					while ((temp = input.read(buf, 0, 1024)) != -1) {
						output.write(buf, 0, temp);
						output.flush();
					}
				}
			}
			// The archive is deleted only after the loop has written every entry.
			FileUtil.deleteFile(zipFile);
			LG.d(TAG, "unZipFile SUCCESS!~~~");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			FileUtil.deleteFile(zipFile);
			LG.d(TAG, "unZipFile FAILED!~~~");
			return false;
		} finally {
			// output and input hold the streams of the most recently opened file entry; a close
			// failure here is logged but does not change the value already returned.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
				if (zipInputStream != null)
					zipInputStream.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
				LG.d(TAG, "finally unZipFile FAILED!~~~");
			}

		}
	}

	/**
	 * @param zip 生成的zip文件名，为空时根据srcPath生成
	 * @param baseDirectory zip中条目的前缀目录
	 * @param srcPath 本地要压缩的文件或文件夹的路径
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void zip(String zip, String baseDirectory, String srcPath)
			throws FileNotFoundException, IOException {
		// Default names: a directory "/d/logs" gives "/d/logs.zip", a file "/d/a.log" gives
		// "/d/a.zip", and a path whose first dot is not after position 0, such as "/d/readme",
		// gives "/d/readme.zip".
		if (null == zip || zip.trim().equals("")) {
			if (new File(srcPath).isDirectory()) {
				zip = srcPath + ".zip";
			} else if (srcPath.indexOf(".") > 0) {
				zip = srcPath.substring(0,srcPath.lastIndexOf(".")) + ".zip";
			} else {
				zip = srcPath + ".zip";
			}
		}
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		try {
			zip(zos, baseDirectory, srcPath);
		} catch (IOException e) {
			throw e;
		} finally {
			// The stream is closed whether or not the walk throws, which finishes the archive.
			zos.close();
		}
	}

	private static void zip(ZipOutputStream zos, String baseDirectory,String srcPath) throws IOException {
		File file = new File(srcPath);
		if (file.isDirectory()) {
			File files[] = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isDirectory()) {
					// Subfolder names end with the platform separator, so folder "img" under
					// prefix "res/" becomes entry "res/img/", and its files take that prefix.
					String subDirectory = baseDirectory + f.getName() + File.separator;
					createZipNode(zos, subDirectory);
					zip(zos, subDirectory, f.getPath());
				} else {
					zipFile(zos, f, baseDirectory);
				}
			}
		} else {
			// A single file at srcPath becomes one entry named baseDirectory plus its file name.
			zipFile(zos, file, baseDirectory);
		}
	}

	private static void zipFile(ZipOutputStream zos, File f, String baseDirectory)
			throws IOException {
		zos.putNextEntry(new ZipEntry(baseDirectory + f.getName()));
		InputStream is = null;
		try {
			is = new FileInputStream(f);
			byte[] buffer = new byte[2048];
			int count = -1;
			// Reads until read returns -1; a count of zero writes nothing.
			while ((count = is.read(buffer, 0, buffer.length)) >= 0) {
				zos.write(buffer, 0, count);
			}
			zos.flush();
			zos.closeEntry();
		} catch (IOException e) {
			throw e;
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	private static void createZipNode(ZipOutputStream zos, String baseDirectory)
			throws IOException {
		// An entry with no data, named by the directory prefix alone.
		zos.putNextEntry(new ZipEntry(baseDirectory));
		zos.closeEntry();
	}
}
