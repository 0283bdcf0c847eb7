/*
 * Fetches images over HTTP, either into a cache file or straight into a Bitmap, and decodes local
 * files with optional downsampling and pixel format. It also puts the results on views. setImage
 * and getBitmap use the cache file first. When it can't be decoded they download into that file
 * and decode it again, or decode straight from the web when no cache path is given. Network and
 * decode failures are swallowed and show up as false or null.
 */
package com.belnovio.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.belnovio.android.common.BaseContentProvider;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ImageUtil {

	/**
	 * Runs only when Utility reports a real network, otherwise false. When the content provider
	 * maps the URL to more than one CDN URL, each is tried in order until one download succeeds,
	 * and the domain of each URL tried is collected.
	 */
	public static boolean downloadImageFromWeb(String imageUrl, String saveFileName) {
		boolean result = false;
		if (Utility.checkRealNetwork()){
			ArrayList<String> imageUrls = null;
			if (BaseContentProvider.Default != null) {
				imageUrls = BaseContentProvider.Default.convertCDNUrl(imageUrl);
			}
			if (imageUrls != null && imageUrls.size() > 1) {
				ArrayList<String> cdns = new ArrayList<String>();
				int urlIndex = -1;
				for (String url : imageUrls) {
					urlIndex++;
					cdns.add(Utility.getDomain(url));
					result = innerDownloadImageFromWeb(url, saveFileName);
					if(result)
						break;
				}
				// urlIndex is the position of the last URL tried: with three URLs where the first
				// fails and the second succeeds it is 1, cdns holds two domains and result is
				// true. A first-try success reports nothing.
				if (urlIndex > 0) {
					AnalyticsHelper.onRequestCDNEvent(imageUrl, cdns, urlIndex, result);
				}
			}
			else
				result = innerDownloadImageFromWeb(imageUrl, saveFileName);
		}
		return result;
	}
	
	/**
	 * Writes straight into saveFileName and counts success only when the bytes read equal the
	 * Content-Length header. If the header says 2048 and the stream ends after 1500, the result is
	 * false. An unknown length of -1 also gives false.
	 */
	private static boolean innerDownloadImageFromWeb(String imageUrl, String saveFileName) {
		boolean result = false;
		FileOutputStream fos = null;
		HttpURLConnection connection = null;
		InputStream is = null;
		DataInputStream dis = null;
		File fileTemp = new File(saveFileName);
		try {
			// A URL that already contains % is taken as encoded and passed on as it is.
			if( !imageUrl.contains("%") )
				imageUrl = Utility.encodeURIComponent(imageUrl);
		    URL imageURL = new URL(imageUrl);
		    connection = (HttpURLConnection) imageURL.openConnection();
		    if (connection != null) {
	            // Ten-second connect and read timeouts.
	            connection.setReadTimeout(10000);
	            connection.setConnectTimeout(10000);
	            is = (InputStream) connection.getContent();
		    }
            
		    dis = new DataInputStream(is);
		    fos = new FileOutputStream(fileTemp);
		    int contentLength = connection.getContentLength();
		    int length = 0;
			int totalLength = 0;
			byte[] buf = new byte[1024];
		    while ((length = dis.read(buf)) != -1) {
		    	fos.write(buf, 0, length);
		    	totalLength += length;
		    }
			result = (totalLength == contentLength);
		} catch (Throwable e) {
		} finally {
			Utility.closeStream(fos);
			Utility.closeStream(dis);
			Utility.closeStream(is);
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		// Removing the file after a failed or short download means callers never decode a partial
		// cache file.
		if (!result) {
			Utility.deleteFile(fileTemp);
		}
		return result;
	}

	public static Bitmap readBitmapFromLocal(String imagePath) throws IOException {
		return readBitmapFromLocal(imagePath, 1);
	}
	
	public static Bitmap readBitmapFromLocal(String imagePath, int inSampleSize) throws IOException {
		return readBitmapFromLocal(imagePath, inSampleSize, null);
	}

	/**
	 * Gives null for an empty path, a missing file, an undecodable file or an OutOfMemoryError. An
	 * error opening the file propagates as IOException. Options are only built when a sample size
	 * above 1 or a config is given, so inSampleSize 4 decodes at a quarter of the width and
	 * height.
	 */
	public static Bitmap readBitmapFromLocal(String imagePath, int inSampleSize, Bitmap.Config inPreferredConfig) throws IOException {
		Bitmap bitmap = null;
		if (!Utility.stringIsEmpty(imagePath)) {
			File file = new File(imagePath);
			if (file.exists()) {
				FileInputStream fis = null;
				try {
			        fis = new FileInputStream(file);
			        BitmapFactory.Options options = null;
			        if (inSampleSize > 1 || inPreferredConfig != null) {
			        	options = new BitmapFactory.Options();
			        	if (inSampleSize > 1) {
			        		options.inSampleSize = inSampleSize;//缩小图片
			        	}
			        	if (inPreferredConfig != null) {
			        		options.inPreferredConfig = inPreferredConfig;//图片占用内存数量
			        	}
			        }
			        bitmap = BitmapFactory.decodeStream(fis, null, options);
				} catch (OutOfMemoryError oom) {
				} finally {
					Utility.closeStream(fis);
				}
			}
		}
		return bitmap;
	}

	public static Bitmap readBitmapFromWeb(String imageURL) throws IOException {
		return ImageUtil.readBitmapFromWeb(imageURL, 1);
	}
	
	public static Bitmap readBitmapFromWeb(String imageURL, int inSampleSize) throws IOException {
		return ImageUtil.readBitmapFromWeb(imageURL, inSampleSize, null);
	}

	/**
	 * Decodes straight from the response stream without caching, with one-second timeouts; any
	 * exception or OutOfMemoryError gives null.
	 */
	public static Bitmap readBitmapFromWeb(String imageURL, int inSampleSize, Bitmap.Config inPreferredConfig) throws IOException {
		Bitmap bitmap = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(imageURL);
			conn = (HttpURLConnection) url.openConnection();
			if (conn != null) {
				conn.setReadTimeout(1000);
				conn.setConnectTimeout(1000);
				is = (InputStream) conn.getContent();
				BitmapFactory.Options options = null;
		        if (inSampleSize > 1 || inPreferredConfig != null) {
		        	options = new BitmapFactory.Options();
		        	if (inSampleSize > 1) {
		        		options.inSampleSize = inSampleSize;//缩小图片
		        	}
		        	if (inPreferredConfig != null) {
		        		options.inPreferredConfig = inPreferredConfig;//图片占用内存数量
		        	}
		        }
		        bitmap = BitmapFactory.decodeStream(is, null, options);
			}
		} catch (Exception ex) {
		} catch (OutOfMemoryError oom) {
		} finally {
			Utility.closeStream(is);
			try {
				conn.disconnect();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Disk and network work run on the calling thread, and only setImageBitmap is posted through
	 * Utility.runInUIThread. Nothing is set when no bitmap could be loaded.
	 */
	public static void setImage(final ImageView imageView, String url, String cachePath) {
		if (imageView != null) {
			Bitmap bitmap = null;
			try {
				if (Utility.isFileExists(cachePath)) {
					bitmap = readBitmapFromLocal(cachePath);
				}
				if (bitmap == null) {
					if (Utility.stringIsEmpty(cachePath)) {
						bitmap = readBitmapFromWeb(url);
					} else {
						// The download result is not needed here: a failed download deletes the
						// file, so the decode below returns null.
						downloadImageFromWeb(url, cachePath);
						bitmap = readBitmapFromLocal(cachePath);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (bitmap != null && imageView != null) {
				final Bitmap showBitmap = bitmap;
				Utility.runInUIThread(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(showBitmap);
					}
				});
			}
			else if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * Loads the image from the cache file, downloading it there first when missing;
	 * without a cache path the image is read directly from the web.
	 *
	 * @param url       image url
	 * @param cachePath local cache file
	 * @return the bitmap, or null on error.
	 */
	public static Bitmap getBitmap(String url, String cachePath) {
		Bitmap bitmap = null;
		try {
			if (Utility.isFileExists(cachePath)) {
				bitmap = readBitmapFromLocal(cachePath);
			}
			if (bitmap == null) {
				if (Utility.stringIsEmpty(cachePath)) {
					bitmap = readBitmapFromWeb(url);
				} else {
					downloadImageFromWeb(url, cachePath);
					bitmap = readBitmapFromLocal(cachePath);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Loads the image from the cache file, downloading it there first when missing;
	 * without a cache path the image is read directly from the web.
	 *
	 * @param url          image url
	 * @param cachePath    local cache file
	 * @param inSampleSize sample size used when decoding the cache file
	 * @return the bitmap, or null on error.
	 */
	public static Bitmap getBitmap(String url, String cachePath, int inSampleSize) {
		Bitmap bitmap = null;
		try {
			if (Utility.isFileExists(cachePath)) {
				bitmap = readBitmapFromLocal(cachePath, inSampleSize);
			}
			if (bitmap == null) {
				if (Utility.stringIsEmpty(cachePath)) {
					// The direct web decode is always full size; inSampleSize only applies to the
					// cache file.
					bitmap = readBitmapFromWeb(url);
				} else {
					downloadImageFromWeb(url, cachePath);
					bitmap = readBitmapFromLocal(cachePath, inSampleSize);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * A missing or unreadable file gives a null drawable, which clears the view's background.
	 * setBackground exists only from API 16, so older devices use setBackgroundDrawable.
	 */
	public static void setBackground(View object, String filePath) {
		BitmapDrawable bitmapDrawable = getBitmapDrawable(filePath);
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
			object.setBackgroundDrawable(bitmapDrawable);
		} else {
			object.setBackground(bitmapDrawable);
		}
	}
	
	public static void setBackground(View object, Bitmap bitmap) {
		// Unlike the file version, a null bitmap leaves the current background in place.
		if (bitmap != null) {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
			if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
				object.setBackgroundDrawable(bitmapDrawable);
			} else {
				object.setBackground(bitmapDrawable);
			}
		}
	}

	/**
	 * Any Throwable while decoding, OutOfMemoryError included, gives null, the same as a missing
	 * file.
	 */
	public static BitmapDrawable getBitmapDrawable(String filePath) {
		try {
			if (Utility.isFileExists(filePath)) {
				return new BitmapDrawable(filePath);
			}
		}
		catch (Throwable ex) {
		}
		return null;
	}
}
