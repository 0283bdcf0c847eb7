/*
 * Static helpers for the app's screens, files and services, built on Utility's current and
 * application contexts. Screen size, the formatted date-time string and the low-memory flag are
 * each computed on first need and cached in static fields. App state is held in memory by
 * setAppState and written to settings only when saveAppState runs, while savedAppState is read
 * once when the class loads. QR images are made by createQrCode, which calls createQrCodeWithLogo,
 * which calls trimMatrix before painting pixels. Activity helpers act only when the context is an
 * MRBaseActivity and otherwise do nothing.
 */
package com.jalronor.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.net.util.Reachability;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.AppState;
import com.jalronor.android.model.FileItem;
import com.jalronor.android.model.PlayList;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AppHelper {
	/**
	 * Last status fetched by refreshNetworkStatus; it stays None until that method has run.
	 */
	private static Reachability.NetworkStatus networkStatus = Reachability.NetworkStatus.None;
	/**
	 * Cached sizes: width holds the longer display side and height the shorter, so both stay the
	 * same across rotations; 0 means not yet measured.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static AppState appState = AppState.None;
	/**
	 * Read from settings once, at class initialisation, so it holds the value persisted by an
	 * earlier run and not any later saveAppState.
	 */
	public static final AppState savedAppState = loadAppState();
	private static String dateTimeString = "";
	/**
	 * Null means not yet computed; isLowMemory fills it on first call and keeps it.
	 */
	private static Boolean lowMemoryDevice = null;
	public static void refreshNetworkStatus() {
		networkStatus = Reachability.getNetworkStatus();
	}
	public static void showNetworkError() {
        // The check uses the current context, while showToast itself inflates with the application
        // context.
        if(Utility.getCurrentContext() != null) {
            showToast(R.string.network_connecterror);
        }
    }
	
    /**
     * One Toast is reused across calls, so a new message replaces its view instead of queuing
     * another toast object.
     */
    static Toast toast = null;
    public static void showToast(final int id) {
    	// Posted to the UI thread because the layout is inflated and the toast shown there; any
    	// failure is swallowed and no toast appears.
    	Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				try {
					Context context = Utility.getContext();
					if(context != null) {
						TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.toasttextview_layout, null);
						view.setText(id);
				        if(toast == null) toast = new Toast(context);
				        toast.setView(view);
				        toast.setDuration(Toast.LENGTH_SHORT);
				        toast.setGravity(Gravity.BOTTOM, 0, 80);
				        toast.show();
					}
				}
				catch(Throwable t) {
				}
			}
		});	    	    	
    }
    
    public static PlayList buildPlayList(String path) {
		// Returns null for an empty path, a directory or a missing file.
		if(Utility.stringIsEmpty(path)) return null;
		List<FileItem> items = null;
		File file = null;
		try {
			file = new File(path);
		} catch (Exception e) {
		}
		if(file == null || file.isDirectory() || (file != null && !file.exists())) return null;
		boolean inList = false;
		// The list is built from the video files in the same folder as the file.
		items = FileItem.getVideoFiles(file.getParent());
		for(FileItem item : items) {
			// The match ignores case; if no entry matches, the path is appended at the end so the
			// playlist always contains the requested file.
			if(item.FilePath.equalsIgnoreCase(path)) {
				inList = true;
				break;
			}
		}
		if(!inList) {
			FileItem item = new FileItem();
			item.FilePath = path;
			items.add(item);
		}
		// The path is passed as well, presumably as the starting entry within the items.
		return new PlayList(items, path);
	}
	public static void showNotFoundMessage(Uri uri) {
		Context context = Utility.getCurrentContext();
		// A URI with no scheme shows nothing, since the toast is raised only inside the scheme
		// branch.
		if(context == null || uri == null) return;
		String urischeme = uri.getScheme();
		String message = "";
		if(urischeme != null) {
			if(urischeme.equalsIgnoreCase("market")) {
				message = context.getString(R.string.notfound_market_message);
			}
			else if(urischeme.equalsIgnoreCase("http")) {
				message = context.getString(R.string.notfound_http_message);
			}
			else {
				message = context.getString(R.string.notfound_activity_message);
			}
			Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
	}
	public static void gotoMarketOfPackage(Context context, String packageName) {
		// The URI is the string resource prefix followed directly by the package name; when
		// nothing can open it, a toast explains why.
		Uri uri = Uri.parse(context.getString(R.string.need_package_market) + packageName);
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			showNotFoundMessage(uri);
		}
	}
	public static void showActivityMessage(Context context, String message) {
		if(context == null) return;
		if(context instanceof MRBaseActivity) {
			((MRBaseActivity)context).showToast(message, Gravity.BOTTOM);
		}
	}
	public static boolean checkActivityState(Context context) {
		if(context == null) return false;
		// True only for a non-finishing MRBaseActivity that reports it is loading; every other
		// context gives false.
		if ((context instanceof MRBaseActivity) && !((MRBaseActivity)context).isFinishing()) {
			return ((MRBaseActivity)context).isLoading();
		} 
		return false;
	}
	public static void refreshActivity(Context context) {
		if(context == null) return;
		if((context instanceof MRBaseActivity) && !((MRBaseActivity)context).isFinishing()) {
			((MRBaseActivity)context).showLoading();
		}
	}
	
	public static void pauseActivity(Context context) {
		if(context == null) return;
		// Unlike refreshActivity, this does not check isFinishing.
		if((context instanceof MRBaseActivity)) {
			((MRBaseActivity)context).dismissLoadingDelayed();
		}
	}
	public static int getScreenWidth() {
		// Both sides are filled on one read, so a later getScreenHeight does not measure again; if
		// no WindowManager is found the values stay 0 and the next call retries.
		if(screenWidth == 0) {
			WindowManager window = getWindowManager2();
			if(window != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				window.getDefaultDisplay().getMetrics(metrics);
				screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
				screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
			}
		}
		return screenWidth;
	}
	public static int getScreenHeight() {
		if(screenHeight == 0) {
			WindowManager window = getWindowManager2();
			if(window != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				window.getDefaultDisplay().getMetrics(metrics);
				screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
				screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
			}
		}
		return screenHeight;
	}
	private static WindowManager getWindowManager2() {
		WindowManager wm = null;
		Context context = Utility.getCurrentContext();
		// Prefers the current Activity's own WindowManager and falls back to the system service
		// from the application context; returns null when neither context exists.
		if (context != null && (context instanceof Activity) ) {
			wm =((Activity)context).getWindowManager(); 
		}
		else {
			context = Utility.getContext();
			if(context != null) {
				wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			}
		}
		return wm;
	}
	/**
	 * The argument is a VideoDefinition ordinal, not the enum itself.
	 */
	public static int getDefinitionIcon(int def) {
		int iconDefinition = R.drawable.icon_chaoqing;
		if (def == VideoDefinition.VideoDefinition_HD.ordinal()) {
			iconDefinition = R.drawable.icon_hd;
		} else if(def == VideoDefinition.VideoDefinition_HD2.ordinal() || def == VideoDefinition.VideoDefinition_720P.ordinal()) {
			iconDefinition = R.drawable.icon_chaoqing; 
		} else if (def == VideoDefinition.VideoDefinition_1080P.ordinal() || def == VideoDefinition.VideoDefinition_BluRay.ordinal()) {
			iconDefinition = R.drawable.icon_bluray; 
		} else if (def == VideoDefinition.VideoDefinition_4K.ordinal()) {
			iconDefinition = R.drawable.icon_4k;
		} else {
			// Any ordinal not listed gives -1, which is not a drawable id, so callers must check
			// for it before setting an image.
			iconDefinition = -1;
		}
		return iconDefinition;
	}
	public static int getSiteIcon(String url) {
		// The first fragment found anywhere in the URL wins, so for a URL holding two listed
		// fragments the earlier branch decides; with no match the default icon is returned.
		int iconSite = R.drawable.icon_moren;
		if(Utility.stringIsEmpty(url)) return iconSite;
		
		if(url.contains("letv.com")) {
			iconSite = R.drawable.icon_levp;
		}
		else if(url.contains("sohu.com")) {
			iconSite = R.drawable.icon_souhu;
		}
		else if(url.contains("youku.com")) {
			iconSite = R.drawable.icon_youku;
		}
		else if(url.contains("tudou.com")) {
			iconSite = R.drawable.icon_tudou;
		}
		else if(url.contains("iqiyi.com")) {
			iconSite = R.drawable.icon_aiqiyi;
		}
		else if(url.contains("qq.com")) {
			iconSite = R.drawable.icon_tengxun;
		}
		else if(url.contains("ixraren.com")) {
			iconSite = R.drawable.icon_pptv;
		}
		else if(url.contains("ku6.com")) {
			iconSite = R.drawable.icon_ku6;
		}
		else if(url.contains("1905.com")) {
			iconSite = R.drawable.icon_dianyingwang;
		}
		else if(url.contains("cntv.cn")) {
			iconSite = R.drawable.icon_cntv;
		}
		else if(url.contains("56.com")) {
			iconSite = R.drawable.icon_56;
		}
		else if(url.contains("ifeng.com")) {
			iconSite = R.drawable.icon_fenghuang;
		}
		else if(url.contains("163.com")) {
			iconSite = R.drawable.icon_wangyi;
		}
		else if(url.contains("pps.tv")) {
			iconSite = R.drawable.icon_pps;
		}
		else if(url.contains("sina.com.cn")) {
			iconSite = R.drawable.icon_sina;
		}
		else if(url.contains("funshion.com")) {
			iconSite = R.drawable.icon_fengxing;
		}
		else if(url.contains("wasu.cn")) {
			iconSite = R.drawable.icon_huashu;
		}
		else if(url.contains("61.com")) {
			iconSite = R.drawable.icon_taomi;
		}
		else if(url.contains("kankan.com")) {
			iconSite = R.drawable.icon_xunleikankan;
		}
		else if(url.contains("yunpan.cn")) {
			iconSite = R.drawable.icon_360;
		}
		else if(url.contains("pan.baidu.com")) {
			iconSite = R.drawable.icon_baiduyun;
		}
		else if(url.contains("yinyuetai.com")) {
			iconSite = R.drawable.icon_yinyuetai;
		}
		else if(url.contains("opss.tv")) {
			iconSite = R.drawable.icon_oushi;
		}
		else if(url.contains("hunantv.com")) {
			iconSite = R.drawable.icon_mangguo;
		}
		else if(url.contains("zjstv.com")) {
			iconSite = R.drawable.icon_zjws;
		}
		else if(url.contains("5tv.com")) {
			iconSite = R.drawable.icon_5tv;
		}
		
		return iconSite;
	}
	
	/**
	 * Runs in this order: the loader's queue is cleared, its size and visible index range are set,
	 * it is unlocked, and only then is the adapter optionally notified. The image requests made
	 * during the redraw therefore see the new limits.
	 */
	public static void refreshAdapter(BaseAdapter adapter, int firstVisibleItem, int lastVisibleItem, int queueSize, boolean refresh) {
		if(adapter == null) return;
		MRImageLoader loader = MRImageLoader.getImageLoader();
		loader.clearLoadQueue();
		loader.setMaxLoadQueueSize(queueSize);
		loader.setLoadLimit(firstVisibleItem, lastVisibleItem);
		loader.unlock();
		if(refresh) adapter.notifyDataSetChanged();
	}

	public static void setViewBackground(int color, int color2, int orientation, View v) {
		// A primary colour of 0, which is fully transparent, leaves the view untouched.
		if(v == null || color == 0) return;
		try {
			if(color2 == 0) {
				v.setBackgroundColor(color);
			}
			else {
				// The orientation argument is an index into GradientDrawable.Orientation.values(),
				// where 0 is TOP_BOTTOM. An index out of range throws, the exception is caught,
				// and the background is left as it was.
				GradientDrawable.Orientation o = GradientDrawable.Orientation.values()[orientation];
				GradientDrawable drawable = new GradientDrawable(o, new int[]{color, color2});
				drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				v.setBackgroundDrawable(drawable);
			}
		} catch (Exception e) {
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static String getDateString() {
		// Gives the current local date as eight digits: year, month, day.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static boolean handleErrorCode(int errorCode) {
		// Codes 2, 3, 4 and 7 show the network error toast and report the code as handled; any
		// other code returns false and does nothing.
		if (errorCode == 2 || errorCode == 3 || errorCode == 4 || errorCode == 7) {
			showNetworkError();
			return true;
		}
		return false;
	}

	/**
	 * Changes only the in-memory value; call saveAppState to persist it.
	 */
	public static void setAppState(AppState appState) {
		AppHelper.appState = appState;
	}

	public static void saveAppState() {
		// Stored as the enum name under config_appstate, which loadAppState turns back with
		// valueOf.
		AppSettings.setConfig("config_appstate", appState.name());
	}

	private static AppState loadAppState() {
		String s = AppSettings.getConfig("config_appstate");
		if (!Utility.stringIsEmpty(s)) {
			try {
				// A stored name that no longer matches a constant throws, and it falls through to
				// None.
				return AppState.valueOf(s);
			} catch (Exception e) {
			}
		}
		return AppState.None;
	}

	public static boolean isTabletScreen() {
		int w = AppHelper.getScreenWidth();
		int h = AppHelper.getScreenHeight();
		// Requires a 4:3 shape with the short side over 720 px. For example 1280 by 960 passes
		// because 1280*3/4 is 960, while 1920 by 1080 fails.
		return h > 720 && (w * 3 / 4) == h;
	}

	public static boolean isLargeScreen() {
		int w = AppHelper.getScreenWidth();
		int h = AppHelper.getScreenHeight();
		// For example 1920 by 1080 is large, but 1280 by 800 is not, because its width is not
		// above 1280.
		return h > 720 && w > 1280;
	}

	public static String getDownloadPath() {
		File storageExternal = Environment.getExternalStorageDirectory();
		if (storageExternal.exists() && storageExternal.canRead() && storageExternal.canWrite()) {
			try {
				// A hidden folder under the external storage download directory, created when
				// missing.
				File dir = new File(Environment.getExternalStorageDirectory().getCanonicalPath() + "/download/.jalronor");
				if (dir.exists()) {
					return dir.getAbsolutePath();
				}
				if (dir.mkdirs()) {
					return dir.getAbsolutePath();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// An empty string means the storage is not readable and writable or the folder could not
		// be made, so callers must test for it.
		return "";
	}

	public static String mapToJson(HashMap<String, Object> paraDataMap) {
		String data = "{}";
		if (paraDataMap != null && !paraDataMap.isEmpty()) {
			JSONObject json = new JSONObject();
			for (Map.Entry<String, Object> entry : paraDataMap.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				try {
					// Each value is turned into a string by concatenation, so numbers become
					// strings and null becomes "null". Entries that put rejects are skipped, and a
					// null or empty map gives "{}".
					json.put(key, value + "");
				} catch (Exception e) {
				}
			}
			data = json.toString();
		}
		return data;
	}

	public static String getDateTimeString() {
		// Computed lazily; the string then stays fixed until updateDateTimeString is called again.
		// Without a context it stays empty and is retried on the next call.
		if (Utility.stringIsEmpty(dateTimeString)) {
			AppHelper.updateDateTimeString();
		}
		return dateTimeString;
	}

	@SuppressLint("SimpleDateFormat")
	public static void updateDateTimeString() {
		if (Utility.getContext() != null) {
			// The format pattern comes from a string resource, so the output follows the app's
			// resources.
			dateTimeString = new SimpleDateFormat(Utility.getContext().getString(R.string.datetimeformat)).format(new Date());
		}
	}

	public static void clearTempFolder() {
		// Passes the temp path and 24 hours in milliseconds, which is 86,400,000.
		Utility.clearFolder(AppSettings.getTempPath(), 24 * 3600 * 1000L);
	}
	
	public static String escapeControlChars(String value) {
		if(Utility.stringIsEmpty(value)) return value;
		// Each of the five control characters becomes a two-character backslash escape, so a tab
		// between a and b turns into a, backslash, t, b. Existing backslashes and quotes are left
		// as they are.
		if(value.contains("\n")) value = value.replace("\n","\\n");
		if(value.contains("\r")) value = value.replace("\r","\\r");
		if(value.contains("\t")) value = value.replace("\t","\\t");
		if(value.contains("\b")) value = value.replace("\b","\\b");
		if(value.contains("\f")) value = value.replace("\f","\\f");
		return value;
	}
	public static Bitmap createQrCode(String url, int size_width_height) {
		return createQrCodeWithLogo(url, size_width_height, null, Color.WHITE,  Color.BLACK);
	}

	public static Bitmap createQrCodeWithLogo(String url, int size_width_height,
			Bitmap bmp_logo, int backgroundcolor, int foregroundcolor) {
		// -1 selects the default colour. Since -1 is also opaque white as an ARGB int, a white
		// foreground passed in is painted black.
		if(backgroundcolor == -1) backgroundcolor = Color.WHITE;
		if(foregroundcolor == -1) foregroundcolor = Color.BLACK;
		if(url == null) return null;
        int logoRegionWidth = (bmp_logo == null) ? 0 : bmp_logo.getWidth();
        int logoRegionHeight = (bmp_logo == null) ? 0 : bmp_logo.getHeight();
		Bitmap qrBitmap = null;
		BitMatrix matrix;
		try {
            Hashtable<EncodeHintType, Object> hints=new Hashtable<EncodeHintType, Object>();
            // Level H is ZXing's highest error correction, chosen only when a logo will cover the
            // centre of the code.
            if (bmp_logo != null) hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN,1);
            try {
            	// Size is in pixels for both sides; trimMatrix may then shrink the matrix, so the
            	// bitmap can come out smaller than requested.
            	matrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, size_width_height, size_width_height, hints);
            	matrix = trimMatrix(matrix);
            } catch (IllegalArgumentException e) {
            	// The logo bitmap is recycled on this path and after drawing, so callers must not
            	// use it once it has been passed in.
            	if(bmp_logo != null) bmp_logo.recycle();
            	return null;
            }
            
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    // Pixels strictly inside a centred box the size of the logo take logo pixels.
                    // For example, with width 300 and a logo 60 wide, x runs from 121 to 179, and
                    // x = 121 reads logo column 121 - 150 + 30 = 1.
                    if (bmp_logo != null && 
                         (x > (width - logoRegionWidth) / 2 && x < (width + logoRegionWidth)/2
                         && y > (height - logoRegionHeight) / 2 &&  y < (height + logoRegionHeight) / 2)) {
                        pixels[y * width + x] = bmp_logo.getPixel(x - width / 2 + logoRegionWidth / 2,
                                y - height / 2 + logoRegionHeight / 2);
                    } else {
                        pixels[offset + x] = matrix.get(x, y) ? foregroundcolor: backgroundcolor;
                    }
                }
            }
            // A WriterException leaves this unset and null is returned; other exceptions are
            // printed and also give null unless the bitmap was already built.
            qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            
            if(bmp_logo != null) bmp_logo.recycle();
		} catch (WriterException e) {
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return qrBitmap;
	}
	// trim matrix border
	private static BitMatrix trimMatrix(BitMatrix matrix) {
		// getEnclosingRectangle gives left, top, width and height of the set bits. For left and
		// top of 20 and a 200 by 200 area, the result is 220 by 220 with the content starting at
		// 10.
		int border = 10;
		int[] crop = matrix.getEnclosingRectangle();
		// Only when both the left and top margins exceed the 10-pixel border; otherwise the matrix
		// is returned unchanged.
		if(crop[0] > border&& crop[1] >border ) {
			int cropWidth = crop[2] + border * 2; 
			int cropHeight = crop[3] + border * 2; 
			BitMatrix newmatrix = new BitMatrix(cropWidth, cropHeight);
			newmatrix.clear();
			for(int i=0;i<crop[2];i++) {
				for(int j=0;j<crop[3];j++) {
					if(matrix.get(crop[0] + i, crop[1] + j)) {
						newmatrix.set(i + border, j + border);
					}
				}
			}
			matrix = newmatrix;
		}
		return matrix;
	}
	
	public static boolean isServiceRunning(Context context, String serviceClassName) {
		boolean running = false;
		final String PACKAGE_NAME = context.getPackageName();
	    final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
	    if (services != null && services.size() > 0) {
	        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
	            // A match needs the exact class name and this app's own package name, and an empty
	            // class name never matches.
	            if ((!TextUtils.isEmpty(serviceClassName)) && serviceClassName.equals(runningServiceInfo.service.getClassName()) && runningServiceInfo.service.getPackageName().equals(PACKAGE_NAME)) {
	                running = true;
	                break;
	            }
	        }
	    }
	    return running;
	}
	public static void sendRecordChangedBroadcast(Bundle data) {
		Intent intent = new Intent();
		intent.setAction("com.jalronor.android.action.RECORDCHANGED");
		intent.putExtras(data);
		Context context = Utility.getContext();
		// Without an application context the broadcast is silently skipped.
		if(context != null)	context.sendBroadcast(intent);
	}
	public static int scaleByWidth(int px) {
		// Scales from a 1920-pixel design width, multiplying before dividing. For example px 30 on
		// a 1280 screen gives 20.
		return getScreenWidth() * px / 1920;
	}
	public static void cleanLogFiles() {
		File file = new File(AppSettings.getAppLogPath());
		if(!(file.exists() && file.isDirectory())) return;
		File[] files =  file.listFiles();
		if(files != null && files.length > 0) {
			for(File f : files) {
				// Only plain files over 2 MiB (2,097,152 bytes) are deleted; subfolders are left
				// alone.
				if(f.isFile() && f.length() > 2 * 1024 * 1024) {
					Utility.deleteFile(f);
				}
			}
		}
	}
	public static boolean checkLogFile(File file) {
		// True only for an existing file of at most 2 MiB. An oversized file is deleted and gives
		// false, and a missing file also gives false.
		if (file.exists() && file.isFile()) {
			if (file.length() > 2 * 1024 * 1024) {
				Utility.deleteFile(file);
				return false;
			}
			else {
				return true;
			}
		}
		return false;
		
	}
	public static boolean isLowMemory() {
		if(lowMemoryDevice == null) {
			// Releases before JELLY_BEAN count as low memory, since MemoryInfo.totalMem exists
			// only from API 16.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				lowMemoryDevice = true;
			}
			else {
				// Total memory is truncated to whole MiB, so it must be at least 601 MiB to count
				// as not low; 512 MiB is low.
				if(Utility.getMemoryInfo().totalMem / (1024 * 1024) > 600) {
					lowMemoryDevice = false;
				}
				else {
					lowMemoryDevice = true;
				}
			}
		}
		return lowMemoryDevice;
	}
	
	public static boolean handleDataCall(int type, Object data) {
		IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
		if(dataPlugin != null) {
			// A Boolean from the plugin is final. No plugin, a null result or any other type falls
			// through to handleIndexRes.
			Object ob = dataPlugin.callMethod("datahandler", new Object[]{type, data});
			if(ob != null && ob instanceof Boolean) return ((Boolean)ob).booleanValue();
		}
		return handleIndexRes(type, data);
	}
	
	private static boolean handleIndexRes(int type, Object data) {
		// Only type 100 is handled, and its data must be a String or the cast throws.
		if(type == 100) {//IndexRes
			return IndexResHandler.handleIndexRes((String)data);
		}
		return false;
	}
	public static boolean isDescendantOf(View parent, View child) {
		if(parent == null || child == null) return false;
		ViewParent p = child.getParent();
		// Walks up the parent chain, so a view is never its own descendant.
		while(p != null) {
			if(p == parent) return true;
			p = p.getParent();
		}
		return false;
	}
	public static void startActivityWithIntent(Context context, Intent intent) {
		// Integer.MIN_VALUE goes in the REQUESTID extra when no request id is given.
		startActivityWithRequestId(context, intent, Integer.MIN_VALUE);		
	}
	public static void startActivityWithRequestId(Context context, Intent intent, int requestId) {
		if(context != null) {
			if(!(context instanceof Activity)) {
				// A context that is not an Activity has no task of its own, so Android requires
				// FLAG_ACTIVITY_NEW_TASK to start an activity from it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra("REQUESTID", requestId);
			// A null context does nothing, and an ActivityNotFoundException is not caught here.
			context.startActivity(intent);
		}		
	}
}
