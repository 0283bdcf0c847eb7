/*
 * Keeps share logins in memory, loaded once from the "samba_auth" preferences, where each key is a
 * path and each value is user and password joined by the separator. A single shared instance looks
 * entries up by exact path or by the longest matching parent path, and adds can also write to the
 * preferences. Login and error dialogs go to the default content provider.
 */
package com.belnovio.android.net.share;

import android.content.Context;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.Utility;
import com.belnovio.android.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SambaAuthorizeManager {

	private static final String SharedPreferencesName = "samba_auth";
	private static final String SPLITER = ":moli:";
	private List<SambaAuthorize> _items = null;
	
	public static interface SambaAuthorizeCallback
	{
		public void OnCompleted();
		public void OnFailed();
	}

	public SambaAuthorizeManager() {
		_items = new ArrayList<SambaAuthorize>();
		Context context = Utility.getContext();
		Map<String, ?> map = null;
		if (context == null)
		{
			map = new HashMap<String, Object>();
		}
		else
		{
			map = context.getSharedPreferences(SharedPreferencesName,
					Context.MODE_PRIVATE).getAll();
		}
		Set<String> keys = map.keySet();
		for (String key : keys) {
			Object value = map.get(key);
			// Values that are not strings or lack the separator are skipped. "user:moli:pw" splits
			// into user and pw, but an empty password leaves one part, because split drops the
			// trailing empty string, so that entry is skipped too.
			if (!(value instanceof String) || !((String) value).contains(SPLITER))
				continue;
			String[] values = ((String) value).split(SPLITER);
			if (values.length != 2)
				continue;
			SambaAuthorize item = new SambaAuthorize(key, values[0], values[1]);
			_items.add(item);
		}
	}

	public void addSambaAuthorize(SambaAuthorize item, boolean dosave) {
		// An existing entry with the same path, ignoring case, is updated in place instead of
		// added twice.
		SambaAuthorize orig = findSambaAuthorize(item.Path, true);
		if (orig != null) {
			orig.UserName = item.UserName;
			orig.Password = item.Password;
		} else {
			_items.add(item);
		}
		if (dosave) {
			PrefsHelper.savePreference(Utility.getContext(),
					SharedPreferencesName, item.Path,
					item.UserName + SPLITER + item.Password);
		}
	}

	public SambaAuthorize findSambaAuthorize(String path, boolean exact) {
		SambaAuthorize found = null;
		Iterator<SambaAuthorize> itor = _items.iterator();
		while (itor.hasNext()) {
			SambaAuthorize item = itor.next();
			if (exact && item.Path.equalsIgnoreCase(path))
				return item;
			if (!exact
					&& (path + "/").toLowerCase(Locale.getDefault()).startsWith(
							(item.Path + "/").toLowerCase())) {
				if (found == null || item.Path.length() > found.Path.length())
					found = item;
			}
		}
		return found;
	}

	public void clear() {
		_items.clear();
		PrefsHelper.clearPreferences(Utility.getContext(),
				SharedPreferencesName);
	}

	private static SambaAuthorizeManager _instance = null;

	public static SambaAuthorizeManager getInstance() {
		if (_instance == null) {
			synchronized (SambaAuthorizeManager.class) {
				if (_instance == null) {
					_instance = new SambaAuthorizeManager();
				}
			}
		}
		return _instance;
	}

	/**
	 * The next getInstance reloads from preferences.
	 */
	public static void destoryInstance() {
		_instance = null;
	}
	
	public static void showAuthoDialog(Context context,
			String path, SambaAuthorizeCallback callback)
	{
		// Without a default provider nothing is shown and the callback is never called.
		if(BaseContentProvider.Default!=null)
		{
			BaseContentProvider.Default.showSambaAuthoDialog(context, path, callback);
		}
	}
	
	public static void showErrorDialog(Context context,
			int errorCode, Runnable callback)
	{
		if(BaseContentProvider.Default!=null)
		{
			BaseContentProvider.Default.showSambaErrorDialog(context, errorCode, callback);
		}
	}
}
