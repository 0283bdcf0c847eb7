package com.belnovio.android.common;

import android.content.Context;

import com.belnovio.android.extend.ad.AdActionBaseFactory;
import com.belnovio.android.net.share.SambaAuthorizeManager;
import com.belnovio.android.util.DBApi;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * What the framework and the plug-ins ask of the host app. The app sets its provider as Default
 * before starting anything; every caller checks Default for null first.
 */
public abstract class BaseContentProvider {

	public static BaseContentProvider Default = null;

	/** The app's default database; the caller closes it. */
	public abstract DBApi getDB();

	/**
	 * A database of the app by file name, e.g. "webvideo.db"; null when the provider keeps no
	 * database of that name.
	 */
	public DBApi getDB(String name) {
		return null;
	}

	public abstract String getFilePathById(int id);

	/** Native handle of the media cache manager. */
	public abstract int getCacheManager();

	public abstract InputStream getSmbConf();

	/** Url and m3u8 folder of a download, or null for an unknown id. */
	public abstract String[] getDownloading(int id);

	public abstract void showSambaAuthoDialog(Context context, String shareUrl, SambaAuthorizeManager.SambaAuthorizeCallback callback);

	public abstract void showSambaErrorDialog(Context context, int reason, Runnable action);

	/** Loads the native player libraries again after an UnsatisfiedLinkError. */
	public abstract void loadPlayerLibrary();

	public abstract AdActionBaseFactory getCustomAdActionFactory();

	/** The urls to try for a url of the app's CDN domains, first choice first. */
	public abstract ArrayList<String> convertCDNUrl(String src);

	/**
	 * Data or actions the app offers by number (101 the encoded ip info, 102 a transfer, 103 dialog
	 * ids, 104 a dialog, 105/106 an app install). Numbers the provider doesn't serve give null.
	 */
	public Object getData(int action, Object params) {
		return null;
	}
}
