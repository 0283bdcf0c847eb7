/*
 * Hands playback of a source over to an installed market app through the data plugin's
 * "apphandler" method, or offers to install that app. The partner AppItem is fetched from the
 * plugin on each transfer, and each fetch also refreshes the optional dialog title kept in
 * dialogTitle. The app id is cached after the first successful fetch and is sent back to the
 * plugin together with the play source and the play position.
 */
package com.jalronor.android.partner;

import android.content.Context;
import android.view.View;

import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.session.SessionEventType;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApkStore;
import com.jalronor.android.R;
import com.jalronor.android.StatReporter;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.view.widget.DialogBuilder;

import java.util.HashMap;
import java.util.Map;

public final class MarketAppPartner extends PartnerBase
{
	private static MarketAppPartner instance = new MarketAppPartner();
	/**
	 * Last non-null "dialogtitle" value seen in a plugin result; while it is null, transfer falls
	 * back to a built-in title.
	 */
	private String dialogTitle = null;

	public static MarketAppPartner getInstance()
	{
		return instance;
	}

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
	 * The title is read before the item is validated, so a result rejected for a zero id or an
	 * empty package name can still change dialogTitle.
	 */
	private AppItem fetchAppItem()
	{
		try
		{
			IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
			if (dataPlugin != null)
			{
				Object object = dataPlugin.getData(DataPluginHelper.TYPE_DATA_QIYIGUO, null);
				if (object != null && object instanceof Map)
				{
					Map<String, Object> map = (Map<String, Object>) object;
					String tmpTitle =   (String)map.get("dialogtitle");
					if(tmpTitle!=null)
						dialogTitle=tmpTitle;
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
	 * Returns true when the plugin call yields a non-null result or when the install dialog is
	 * shown; returns false when no item is found, the plugin is absent, the plugin returns null,
	 * or anything throws, in which case the stack trace is printed.
	 */
	public final boolean transfer(final Context context, PlayItem playItem,
			BasePlaySource source)
	{
		try
		{
			final AppItem appItem = fetchAppItem();
			if (appItem != null)
			{
				appItem.extraObj = playItem;
				StatReporter.reportPartnerEvent( appItem, SessionEventType.Partner_WillTransfer,
						playItem);
				if (Utility.isAppInstalled(appItem.packageName))
				{
					AnalyticsHelper.onEvent(context, "MarketApp_Open", appItem.title);
					IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
					if (dataPlugin != null)
					{
						Map<String, Object> data = new HashMap<String, Object>();
						// If appId is still zero here, getAppId performs another plugin fetch,
						// because the fetch at the top of transfer does not fill the cache.
						data.put("appId", getAppId());
						data.put("source", source);
						data.put("pos", playItem.position);
						Object object = dataPlugin
								.callMethodWithMap("apphandler", data);
						if (object != null)
						{
							// The second stat event, Partner_Transfer, is recorded only once the
							// plugin answers the hand-off with a non-null result.
							StatReporter.reportPartnerEvent( appItem,
									SessionEventType.Partner_Transfer, playItem);
							return true;
						}
					}
				} else
				{
					String title =  dialogTitle == null
							? Utility.decode("%e5%9b%a0%e7%89%88%e6%9d%83%e9%97%ae%e9%a2%98%ef%bc%8c%e9%9c%80%e8%a6%81%e5%ae%89%e8%a3%85%e9%ab%98%e6%b8%85%e6%92%ad%e6%94%be%e5%99%a8%e6%8f%92%e4%bb%b6%e3%80%82"): dialogTitle ;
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
					return true;
				}
			}
		} catch (Throwable t)
		{
			t.printStackTrace();
		}
		return false;
	}
}
