/*
 * Hands off web video playback to an external app that the data plugin chooses from the source's
 * extra info, or shows an install dialog for that app. The item from the latest transfer is kept
 * in the appItem field, and the dialog's install button reads that field again at click time. For
 * one specific package, the play position and episode data are saved to web play history on a
 * background thread, either right after launching the app or when the user presses install.
 * Creating the singleton also registers two broadcast receivers on the application context.
 */
package com.jalronor.android.partner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.session.SessionEventType;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApkStore;
import com.jalronor.android.R;
import com.jalronor.android.StatReporter;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.view.widget.DialogBuilder;

import java.util.HashMap;
import java.util.Map;

public final class WebVideoPartner extends PartnerBase
{
	private static WebVideoPartner instance = new WebVideoPartner();

	public static WebVideoPartner getInstance()
	{
		return instance;
	}

	/**
	 * Overwritten by each transfer that finds an item; the install button's listener reads this
	 * field, so an older dialog acts on the most recent item.
	 */
	private AppItem appItem = null;

	/**
	 * Field initializers run before this body, so both receivers are already assigned when they
	 * are registered; any registration failure is swallowed and the instance is still created.
	 */
	private WebVideoPartner()
	{
		try
		{
			IntentFilter videoHistoryFilter = new IntentFilter("com.youku.ott.video.history");
			Utility.getContext().registerReceiver(historyReceiver, videoHistoryFilter);
			IntentFilter videoFavoriteFilter = new IntentFilter("com.youku.ott.video.favorate");
			Utility.getContext().registerReceiver(favoriteReceiver, videoFavoriteFilter);
		} catch (Exception e)
		{

		}
	}
	
	private BroadcastReceiver historyReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			
		}
	};
	
	private BroadcastReceiver favoriteReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			
		}
	};

	/**
	 * Same validation as the other partners' lookups, a nonzero id and a non-empty package name,
	 * with null on any failure; the request uses type code 10021 and no params.
	 */
	private static AppItem fetchAppItem()
	{
		try
		{
			IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
			if (dataPlugin != null)
			{
				Object object = dataPlugin.getData(10021,
						null);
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
	 * Null params return null without touching the plugin; otherwise the lookup uses type code
	 * 10022 with the given map.
	 */
	private static AppItem fetchAppItemByParams(Map<String, Object> params)
	{
		if (params == null)
			return null;
		try
		{
			IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
			if (dataPlugin != null)
			{
				Object object = dataPlugin.getData(10022,
						params);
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
	 * Cached as in the other partners: zero triggers a fresh plugin lookup on each call until an
	 * id is found.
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
     * Runs on a new thread; it first notifies observers of the episode change with a zero
     * argument, then inserts the history record, and any exception is dropped silently.
     */
    private void saveWebHistory(final WebVideoPlayItem playItem) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    if (playItem != null && (playItem instanceof WebVideoPlayItem)) {
                        ObserverManager.getInstance().notify("notify_webvideoplayposition_changed",
                                playItem.getEpisode(), 0);
                        WebPlayHistory.insertHistory(
                                playItem.getWebVideoId(),
                                playItem.videoPath,
                                playItem.position,
                                playItem.duration,
                                playItem.getCollectionId(),
                                playItem.getEpisode(),
                                playItem.getEpisodeId(),
                                playItem.getEpisodeTitle(),
                                playItem.getEpisodeDesc(), playItem.getPaidContentString());
                    }
                } catch (Exception e) {
                }
            }
        }).start();

    }

	/**
	 * Returns false for a null source, context, playItem or ex-info map, or when no item is found;
	 * otherwise it returns true, whether the app was launched or the dialog shown.
	 */
	public final boolean transfer(Context context, PlayItem playItem,
			BasePlaySource source)
	{
		if (source == null || context == null || playItem == null)
			return false;
		Map<String, String> sourceExInfo = source.getExInfo();
		if (sourceExInfo == null)
			return false;
		AppItem appItem = null;
		try
		{
			Map<String, Object> params = new HashMap<String, Object>();
			// Copies the string ex-info into an Object-valued map because the plugin lookup takes
			// Map<String, Object>; keys and values are passed unchanged.
			for (Map.Entry<String, String> entry : sourceExInfo.entrySet())
				if (entry != null)
					params.put(entry.getKey(), entry.getValue());
			appItem = fetchAppItemByParams(params);
		} catch (Exception e)
		{
		}
		if (appItem == null)
			return false;
		appItem.extraObj = playItem;
		this.appItem = appItem;
		StatReporter.reportPartnerEvent( appItem, SessionEventType.Partner_WillTransfer,
				playItem);

		if (Utility.isAppInstalled(appItem.packageName))
		{
			ApkStore.handleAppClick(context, appItem);

			// History is saved only for this one package and only for a WebVideoPlayItem, and only
			// after the click has been handed to ApkStore.
			if(appItem.packageName.equals("com.evvidor.tv")  && playItem!=null && (playItem instanceof WebVideoPlayItem))
			{	
                WebVideoPlayItem item = (WebVideoPlayItem)playItem;
                saveWebHistory(item);
			}
		} else
		{
			String title = Utility.decode("%E5%BC%80%E9%80%9A%E9%85%B7%E5%96%B5%E4%BC%9A%E5%91%98%E5%85%8D%E8%B4%B9%E7%9C%8B");
			Utility.showDialog(
					new DialogBuilder(context, R.layout.dialog)
							.setTitle(title)
							.setButton(R.id.DialogButton1, R.string.install, new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// reads the item current at click time
									AppItem current = WebVideoPartner.this.appItem;
									// If another transfer ran after this dialog opened, the
									// package check, the history save and the ApkStore call all
									// use that later item rather than the one this dialog was
									// built for.
									if(current.packageName.equals("com.evvidor.tv")  && current.extraObj!=null && (current.extraObj instanceof WebVideoPlayItem))
									{	
										WebVideoPlayItem item = (WebVideoPlayItem)current.extraObj;
										saveWebHistory(item);
									}
									ApkStore.handleAppClick(v.getContext(), WebVideoPartner.this.appItem);
								}
							})
							.setButton(R.id.DialogButton2, R.string.cancel, null)
							.createDialog(null));
		}

		return true;
	}
}
