/*
 * Fetches a resource into a temporary directory, checks it against the expected MD5 when one is
 * given, and copies it to its destination. download works through HttpRequest callbacks and
 * reports to a listener, while downloadSync blocks and tries CDN URLs from the default content
 * provider, or else the plain URL, for up to three rounds. Both paths use a temp file named after
 * the resource, delete it afterwards, and report results as kDownloadSuccess, kDownloadErr or
 * kCheckSumErr.
 */
package com.belnovio.android.resource;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ResourceDownloader {

	private static final String HTTPMETHOD_GET = "GET";
	/**
	 * Read timeout in milliseconds for the synchronous path.
	 */
	private static final int READTIMEOUT = 30000;
	public static final int kDownloadSuccess = 0;
	public static final int kDownloadErr = 1;
	public static final int kCheckSumErr = 2;
	public interface IResourceDownloadListener{
		void OnDownloadSuccess(File file);
		void OnDwonloadFail(int code, Throwable e);
	}

	private File mTmpDir;
	public ResourceDownloader(File tmpDir){
		mTmpDir = tmpDir;
	}
	public void download(final File src, final IResourceInfo info, final IResourceDownloadListener listener){
		if (info == null){
			throw new NullPointerException("input null");	
		}
		String url = info.getUrl();
		if (Utility.stringIsEmpty(url)){
			throw new IllegalArgumentException("download url is empty");
		}
		String resourceName = info.getName();
		if (Utility.stringIsEmpty(resourceName)){
			throw new IllegalArgumentException("resource name is empty");
		}
		final File tmpFile = new File(mTmpDir, resourceName);
		HttpRequest.downloadFile(url, tmpFile.getAbsolutePath(), false, 
			new HttpRequest.OnDownloadProgress() {
				
				@Override
				public final void onError(Throwable e) {
					Utility.deleteFile(tmpFile);
					if (listener != null)
						listener.OnDwonloadFail(kDownloadErr, e);			
					
				}
				@Override
				public final void onProgressChanged(int nPercent, float fSpeedKB) {}
				
				@Override
				public final void onCompleted(long nFileSize, String dev) {
					if (!tmpFile.exists()){
						if (listener != null)
							listener.OnDwonloadFail(kDownloadErr, new IOException("file not found"));
					}else{
						String localMd5 = MD5Util.getFileMD5Checksum(tmpFile);
						String md5 = info.getMd5();
						// An empty expected checksum skips verification. A copy that leaves no
						// file is reported with kCheckSumErr, and the temp file is deleted in
						// every branch where it was found.
						if (Utility.stringIsEmpty(md5) || md5.equals(localMd5)){
							Utility.copyFile(tmpFile.getAbsolutePath(), src.getAbsolutePath(), true);
							if (!src.exists()){
								if (listener != null)
									listener.OnDwonloadFail(kCheckSumErr, new IOException("copy file err"));
							}else{
								if (listener != null)
									listener.OnDownloadSuccess(src);
							}
						}else{
							if (listener != null)
								listener.OnDwonloadFail(kCheckSumErr, new IOException("checksum fail"));
						}
						Utility.deleteFile(tmpFile);
					}
				}
			});
	}
	
	
	/**
	 * Returns the code of the last attempt. Each of up to three rounds tries every CDN URL in
	 * order and stops at the first success; with no CDN URLs, each round tries the original URL
	 * once.
	 */
	public int downloadSync(File resourceFile,IResourceInfo info){
		int ret = kDownloadErr;
		int tryCount =0;
		while (tryCount < 3) {
			tryCount++;
			ArrayList<String> cdnUrls = null;
			if (BaseContentProvider.Default != null)
				cdnUrls = BaseContentProvider.Default.convertCDNUrl(info.getUrl());
			if(cdnUrls != null && cdnUrls.size() > 0) {
				ArrayList<String> cdnDomains = new ArrayList<String>();
				// Starts at -1 so it ends as the number of URLs tried before the last one. With
				// three CDN URLs and success on the second, it is 1 and the event is reported as a
				// success; a success on the first try reports nothing.
				int cdn_fail_count = -1;
				for (String cdnUrl : cdnUrls) {
					cdn_fail_count++;
					cdnDomains.add(Utility.getDomain(cdnUrl));
					ret = innerDownloadSync(resourceFile,info, cdnUrl);
					if (ret == kDownloadSuccess)
						break;
				}
				if (cdn_fail_count > 0) {
					AnalyticsHelper.onRequestCDNEvent(info.getUrl(), cdnDomains, cdn_fail_count, ret == kDownloadSuccess);
				}
				if (ret == kDownloadSuccess)
					break;
			} else {
				ret = innerDownloadSync(resourceFile,info, info.getUrl());
				if (ret == kDownloadSuccess)
					break;
			}
		}
		return ret;
	}
	
	/**
	 * Downloads into the temp file, checks the MD5 only when one is expected, then copies the file
	 * to the resource path; a copy that leaves no file counts as kDownloadErr. The temp file is
	 * deleted whatever the outcome.
	 */
	private int innerDownloadSync(File resourceFile,IResourceInfo info,String url) {
		if (info == null){
			throw new NullPointerException("input null");	
		}
		if (Utility.stringIsEmpty(url)){
			throw new IllegalArgumentException("download url is empty");
		}
		String resourceName = info.getName();
		if (Utility.stringIsEmpty(resourceName)){
			throw new IllegalArgumentException("resource name is empty");
		}
		if (!mTmpDir.exists())
			mTmpDir.mkdirs();
		final File tmpFile = new File(mTmpDir, resourceName);
		
		int ret = downloadSync(url ,tmpFile);
		if (ret == kDownloadSuccess) {
			String localMd5 = MD5Util.getFileMD5Checksum(tmpFile);
			String md5 = info.getMd5();
			if (!Utility.stringIsEmpty(md5) && !md5.equals(localMd5)){
				ret = kCheckSumErr;
			}else{
				Utility.copyFile(tmpFile.getAbsolutePath(), resourceFile.getAbsolutePath(), true);
				if (!resourceFile.exists()){
					ret = kDownloadErr;
				}
			}
		}
		Utility.deleteFile(tmpFile);
		
		return ret;
	}
	
	/**
	 * Streams the URL into the temp file on the calling thread, which must not be the UI thread.
	 * Any exception, including an HTTP error status raised by getInputStream, becomes
	 * kDownloadErr.
	 */
	private int downloadSync(String url,File tmpFile) {
		int ret = kDownloadSuccess;
		if (Utility.isInUIThread()){
			throw new IllegalStateException("sync download process may not allow to run on main thread");
		}
		
		if (Utility.stringIsEmpty(url)){
			throw new IllegalArgumentException("download url is empty");
		}
		if (tmpFile.exists()){
			tmpFile.delete();
		}
		try {
			tmpFile.createNewFile();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			URL urlObj = new URL(url);
			urlConnection = (HttpURLConnection) urlObj.openConnection();
			HttpRequest.setMethod(urlConnection, HTTPMETHOD_GET);
			urlConnection.setReadTimeout(READTIMEOUT);
			in = urlConnection.getInputStream();
			Utility.LogD("Debug", "contentEncoding: " + urlConnection.getContentEncoding());
			int totalSize = urlConnection.getContentLength();
			byte[] buffed = new byte[1024];
			int size = 0;
			out = new FileOutputStream(tmpFile);
			long downloadedByte = 0;
			// Reading stops at the end of the stream or when the thread is interrupted, so an
			// interrupt ends the download early.
			while (!Thread.currentThread().isInterrupted() && (size = in.read(buffed)) > 0) {
				out.write(buffed, 0, size);
				downloadedByte+=size;
			}
			
			// With a known length, any mismatch in the byte count fails the download, for example
			// 1000 bytes received of 1024; with an unknown length of -1, only an interrupt marks
			// failure.
			if (totalSize >= 0 ? downloadedByte != totalSize : Thread.currentThread().isInterrupted()){
				ret = kDownloadErr;
			}
					
		}catch (Exception e) {
			e.printStackTrace();
			ret = kDownloadErr;
		}finally{
			// Close errors are ignored so that the connection is still disconnected.
			if(in != null)
				try {
					in.close();
				} catch (Exception e1) { }
			if (out != null ){
				try {
					out.flush();
					out.close();
				} catch (Exception e1) { }
			}
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		
		return ret;
		
	}
}
