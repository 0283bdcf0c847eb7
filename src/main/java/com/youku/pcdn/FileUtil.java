/*
 * Checks whether a file on disk has the same content as a bundled asset by hashing both with MD5
 * and comparing the digests as hex strings. compareFileMD5 runs the check, calling
 * calculateFileMD5 for the disk file and calculateAssetsFileMD5 for the asset stream. Both hashers
 * read through a 600 KB buffer and return null on any failure, which the comparison treats as a
 * mismatch.
 */
package com.youku.pcdn;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 文件操作相关工具类
 */
public class FileUtil {

	// 创建缓冲区大小
	public static final int FILE_BUFFER_SIZE =  600*1024;
	/**
	 * 比较外部动态加载文件MD5值和本地assets文件MD5值是否一致
	 * @param context 上下文
	 * @param assetsFileName assets文件名
	 * @param localFile 当前加载文件
	 * @return true 一致，false 不一致
	 */
	public static boolean compareFileMD5(Context context, String assetsFileName, File localFile) {
		boolean isSame = false;
		// A null or missing local file skips hashing entirely and the result stays false.
		if(localFile != null && localFile.exists()) {
			String localMd5 = calculateFileMD5(localFile);
			String assetsMd5 = calculateAssetsFileMD5(context, assetsFileName);
			if(localMd5 != null && assetsMd5 != null) {
				// Both strings come from the same BigInteger conversion, so identical digests
				// always give equal strings.
				isSame = localMd5.equals(assetsMd5);
			}
		}
		
		return isSame;
	}

	/**
	 * 计算给定文件的MD5值
	 *
	 * @param file 需要计算MD5的文件
	 * @return 计算完成的MD5值
	 */
	public static String calculateFileMD5(File file) {
		String md5Str = null;
		// Directories and nonexistent paths are not files, so null is returned without opening a
		// stream.
		if (file.isFile()) {
			MessageDigest digest;
			FileInputStream in = null;
			byte buffer[] = new byte[FILE_BUFFER_SIZE];
			int len;
			try {
				digest = MessageDigest.getInstance("MD5");
				in = new FileInputStream(file);
				// read returns -1 at end of stream, which ends the loop; each pass feeds only the
				// len bytes actually read.
				while ((len = in.read(buffer)) > 0) {
					digest.update(buffer, 0, len);
				}
				in.close();
			} catch (Exception e) {
				try {
					in.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				e.printStackTrace();
				return md5Str;
			}
			// Signum 1 makes the digest bytes read as a non-negative number, so toString(16) gives
			// lowercase hex with no minus sign.
			BigInteger bigInt = new BigInteger(1, digest.digest());
			md5Str = bigInt.toString(16);
		}
		return md5Str;
	}

	
	
	/**
	 * 计算assets中文件的MD5值
	 *
	 * @param context 上下文
	 * @param fileName 需要计算MD5的文件名
	 * @return 计算完成的MD5值
	 */
	public static String calculateAssetsFileMD5(Context context, String fileName) {
		String md5Str = null;
		InputStream in = null;
		// 以流的方式读取assets文件
		
		try {
			in = context.getAssets().open(fileName);
		} catch (Throwable t2) {
			// A failed open leaves in null, so the method skips hashing and returns null instead
			// of throwing.
			PCDNLog.e("PCDN_TAG", "asset file not find:" + fileName);
		}

		if(in != null) {
			byte buffer[] = new byte[FILE_BUFFER_SIZE];
			int len;
			try {
				// 使用MessageDigest进行MD5计算
				MessageDigest digest = MessageDigest.getInstance("MD5");
				while ((len = in.read(buffer)) > 0) {
					digest.update(buffer, 0, len);
				}
				in.close();
				BigInteger bigInt = new BigInteger(1, digest.digest());
				md5Str = bigInt.toString(16);
			} catch (Exception e) {
				try {
					in.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				e.printStackTrace();
				return md5Str;
			}
		}
		
		return md5Str;
	}

}
