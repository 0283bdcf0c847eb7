/*
 * Routes playback of a partner-owned source to an external app, using the partner's AppItem from
 * the data plugin. A lookup without params is used only to learn the partner's id; a lookup by pid
 * and vid gets the item for one title. If that app is installed, ApkStore handles the click
 * directly; otherwise an install dialog is shown whose install button hands the same item to
 * ApkStore. The single instance caches the partner app id after the first successful lookup.
 */
package com.jalronor.android.partner;

import android.content.Context;
import android.view.View;

import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.session.SessionEventType;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApkStore;
import com.jalronor.android.R;
import com.jalronor.android.StatReporter;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.view.widget.DialogBuilder;

import java.util.HashMap;
import java.util.Map;

public final class DefaultPartnerHandler extends PartnerBase
{
	/**
	 * Eagerly created singleton; PartnerPlayHelper reaches this handler only through getInstance.
	 */
	private static DefaultPartnerHandler instance = new DefaultPartnerHandler();
	public static DefaultPartnerHandler getInstance()
	{
		return instance;
	}

	/**
	 * Zero means not yet resolved, so getAppId retries the plugin lookup on every call until a
	 * nonzero id comes back, and after that the cached value is kept.
	 */
	private int appId = 0;
	public final int getAppId()
	{
		if (appId == 0)
		{
			AppItem appItem = fetchAppItem();
			if (appItem != null)
				appId = appItem.id;
		}
		return appId;
	}

	/**
	 * Returns an item only when it has a nonzero id and a non-empty package name; a missing
	 * plugin, a non-Map result or any Throwable gives null.
	 */
	public static AppItem fetchAppItem()
	{
		try
		{
			IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
			if (dataPlugin != null)
			{
				Object object = dataPlugin.getData(DataPluginHelper.TYPE_DATA_LETV, null);
				if (object != null && object instanceof Map)
				{
					AppItem appItem = new AppItem((Map<String, Object>) object);
					if (appItem.id != 0 && !Utility.stringIsEmpty(appItem.packageName))
						return appItem;
				}
			}
		} catch (Throwable e)
		{
		}
		return null;
	}

	/**
	 * Same validation as fetchAppItem, but the request passes pid and vid as integers under the
	 * keys "pid" and "vid".
	 */
	private static AppItem fetchAppItemByIds(int pid, int vid)
	{
		try
		{
			IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
			if (dataPlugin != null)
			{
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("pid", pid);
				params.put("vid", vid);
				Object object = dataPlugin.getData(DataPluginHelper.TYPE_DATA_LETVPLAY, params);
				if (object != null && object instanceof Map)
				{
					AppItem appItem = new AppItem((Map<String, Object>) object);
					if (appItem.id != 0 && !Utility.stringIsEmpty(appItem.packageName))
						return appItem;
				}
			}
		} catch (Throwable e)
		{
		}
		return null;
	}

	/**
	 * Returns false only when no item is found for pid and vid; once an item exists it returns
	 * true whether the app is launched or only the install dialog is shown.
	 */
	public final boolean transfer(Context context, PlayItem playItem, int pid, int vid)
	{
		AppItem appItem = fetchAppItemByIds(pid, vid);
		if (appItem == null)
			return false;
		// Attaching playItem lets ApkStore and the stat report see which title is being handed
		// off.
		appItem.extraObj = playItem;
		StatReporter.reportPartnerEvent( appItem, SessionEventType.Partner_WillTransfer,
				playItem);
		if (Utility.isAppInstalled(appItem.packageName))
			ApkStore.handleAppClick(context, appItem);
		else
		{
			String title = Utility.decode("%e5%9b%a0%e7%89%88%e6%9d%83%e9%97%ae%e9%a2%98%ef%bc%8c%e9%9c%80%e8%a6%81%e5%ae%89%e8%a3%85%e9%ab%98%e6%b8%85%e6%92%ad%e6%94%be%e5%99%a8%e6%8f%92%e4%bb%b6%e3%80%82");
			Utility.showDialog(
					new DialogBuilder(context, R.layout.dialog)
							.setTitle(title)
							.setButton(R.id.DialogButton1, R.string.install, new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									ApkStore.handleAppClick(v.getContext(), appItem);
								}
							})
							.setButton(R.id.DialogButton2, R.string.cancel, null)
							.createDialog(null));
		}
		return true;
	}
}
