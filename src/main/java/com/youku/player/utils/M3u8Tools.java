/*
 * Turns a remote m3u8 playlist into a local copy whose segment entries are absolute URLs, so a
 * player can open a file path instead of the remote address. createLocalM3u8Uri drives the flow:
 * m3u8Parser downloads the playlist over HTTP and fills a list of lines, then createM3u8File
 * writes that list to external storage. The list is the only data passed between the steps, and no
 * state is kept between calls.
 */
package com.youku.player.utils;

import android.os.Environment;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.StringUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class M3u8Tools {
	// m3u8 文件头
	private static final String M3U8_HEAD = "#EXTM3U";
	// m3u8 文件内容的头
	private static final String M3U8_INF_HEAD = "#EXTINF:";
	// m3u8 后缀
	private static final String M3U8_POSTFIX = ".m3u8";
	// http 前缀
	private static final String HTTP_PREFIX = "http://";

	/**
	 * Returns null for a null or empty URL or a failed parse; otherwise it returns the path of the
	 * written file or, in the case handled below, the input URL.
	 */
	public static String createLocalM3u8Uri(String m3u8Url) {

		if (m3u8Url == null || "".equals(m3u8Url)) {
			return null;
		}
		List<String> m3u8ParserList = new ArrayList<String>();
		if (!m3u8Parser(m3u8Url, m3u8ParserList)) {
			return null;
		}
		// 解析结果为空时沿用原地址
		String absoluteFilePath = m3u8Url;
		// The list comes back empty only when the parser met a segment line that was already
		// absolute.
		if (m3u8ParserList.size() > 0) {
			String dirName = Environment.getExternalStorageDirectory()
					+ "/Android/data/m3u8/";
			// The millisecond timestamp gives calls made in different milliseconds different file
			// names.
			String fileName = System.currentTimeMillis() + M3U8_POSTFIX;
			File m3u8File = createM3u8File(dirName, fileName, m3u8ParserList);
			// createM3u8File returns null only when its arguments are empty; a write error is
			// logged inside it and the File is still returned.
			if (m3u8File != null) {
				absoluteFilePath = m3u8File.getAbsolutePath();
			} else {
				absoluteFilePath = null;
			}
		}

		return absoluteFilePath;
	}

	/**
	 * Fetches the playlist and collects its lines into eles, resolving each relative segment line
	 * against the playlist URL. The header must appear within the first five lines,
	 * or parsing fails.
	 */
	private static boolean m3u8Parser(final String url, List<String> eles) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response = null;
		try {
			// Any failure to execute the request, such as no network or a malformed URL, ends the
			// parse with false.
			response = httpClient.execute(httpGet);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		String httProtocol = getHttProtocol(url);
		BufferedReader reader = null;
		if (response != null) {
			try {
				InputStream in = response.getEntity().getContent();
				reader = new BufferedReader(new InputStreamReader(in));
				boolean isContentInfHead = false;
				String line = null;
				boolean isTileFlag = true;
				int failed = 0;
				// Lines before the header are skipped and not stored; from the header on, every
				// line is stored in order.
				while ((line = reader.readLine()) != null) {

					// 判断 第一句话是否 为M3U8 标识
					if (isTileFlag) {
						if (failed < 5) {
							if (line.contains(M3U8_HEAD)) {
								isTileFlag = false;
							} else {
								failed++;
								continue;
							}
						} else {
							return false;
						}
					}
					// After an #EXTINF tag, the next line that does not itself start with #EXTINF
					// is treated as that entry's segment URI.
					if (line.startsWith(M3U8_INF_HEAD)) {
						isContentInfHead = true;
					} else {
						if (isContentInfHead) {
							isContentInfHead = false;
							if (line.startsWith(HTTP_PREFIX) || line.startsWith("https://")) {
								// One absolute http or https segment discards everything collected
								// so far and still reports success, which makes the caller keep
								// the remote URL.
								eles.clear();
								return true;
							} else {
								line = new URL(new URL(url), line).toString();
							}
						}
					}
					eles.add(line);
				}
			} catch (Exception e) {
				// A read error or an unresolvable relative line fails the whole parse, even though
				// some lines may already be in eles.
				e.printStackTrace();
				return false;
			} finally {
				safeClose(reader);
			}
		} else {
			safeClose(null);
			return false;
		}

		return true;
	}

	/**
	 * 获得http 协议头
	 */
	private static String getHttProtocol(String url) {
		URL urlHttp = null;
		String urlString = null;
		try {
			urlHttp = new URL(url);
			urlString = urlHttp.getProtocol() + "://" + urlHttp.getAuthority();

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}
		return urlString;
	}

	/**
	 * 创建m3u8 文件
	 */
	private static File createM3u8File(final String dirName,
			final String fileName, List<String> eles) {

		File file = null;
		if (StringUtil.isEmpty(dirName) || StringUtil.isEmpty(fileName)
				|| eles == null || eles.size() <= 0) {
			return file;
		}

		// The postfix is added only when missing, so "a" becomes "a.m3u8" while "a.m3u8" stays as
		// it is.
		String tempFileName = fileName;
		if (!tempFileName.endsWith(M3U8_POSTFIX)) {
			tempFileName += M3U8_POSTFIX;
		}

		file = new File(dirName, tempFileName);

		PrintWriter out = null;

		try {
			// 创建子文件
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			// A file with the same name is deleted and recreated, so old content is never merged
			// with the new list.
			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();
			out = new PrintWriter(new FileWriter(file, false));

			for (String line : eles) {
				// Empty lines are dropped, and each kept line ends with a single \n whatever the
				// platform separator.
				if (!StringUtil.isEmpty(line)) {
					out.print(line);
					out.print("\n");
				}
			}
			out.flush();
		} catch (Exception e) {
			LG.printStackTrace(e);
		} finally {
			safeClose(out);
		}
		return file;
	}

	/**
	 * Swallows IOException from close so cleanup in finally blocks never replaces the method's own
	 * result; null is ignored.
	 */
	private static final void safeClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

}
