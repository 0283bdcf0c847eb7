/*
 * Supplies the app-specific services that the shared base provider asks for: native library
 * loading, app-type selection, database access, download and file lookups, ad and CDN helpers, and
 * a getData dispatch keyed by integer action codes. Construction registers the instance as
 * observer of the context-empty event, and notify then tears down loaders, caches and routers on a
 * background thread. init is meant to run before the rest: it sets the global context, app type
 * and message handler once each, and starts or replaces the refresh thread that reloadLiveChannels
 * later reuses.
 */
package com.jalronor.android;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BaseConst;
import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.extend.ad.AdActionBaseFactory;
import com.belnovio.android.net.share.SambaAuthorizeManager;
import com.belnovio.android.util.DBApi;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.belnovio.android.util.VideoUrlParserJob;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.database.LocalDatabase;
import com.jalronor.android.database.VideoFileCache;
import com.jalronor.android.ad.AdActionFactory;
import com.jalronor.android.scheme.SchemeRouter;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.DomainManager;
import com.jalronor.android.model.Downloading;
import com.jalronor.android.model.FileItem;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideoSourceOrder;
import com.jalronor.android.view.widget.DialogBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class AppContentProvider extends BaseContentProvider implements MRObserver {
	
	static {
		LibUpdater.loadLib("ffmpeg");
		LibUpdater.loadLib("anchor3jni");
		LibUpdater.loadLib("cocos2d");
	}
	
	/**
	 * Background refresh worker; init replaces it when it is null, finished or not running, and
	 * reloadLiveChannels acts only on a live one.
	 */
	private CheckRefreshThread refreshThread = null;
	
	public AppContentProvider(){
		super();
		// Clears whatever is registered under this event before adding this instance, so
		// constructing the provider again does not leave an earlier instance registered alongside
		// it.
		ObserverManager.getInstance().removeObserver("notify_context_empty");
		ObserverManager.getInstance().addObserver("notify_context_empty", this);
	}

	public void init(Context context) {
		// Passed to CheckRefreshThread so it can behave differently when started from a Service rather
		// than an Activity.
		boolean isService = (context!=null && context instanceof Service);
		// Stores the application context rather than the one passed in, and only when none is set
		// yet, so a short-lived Activity or Service is not held globally and the first context
		// stays.
		if(Utility.getContext() == null && context != null)
			Utility.setContext(context.getApplicationContext());
		
		// The app type is chosen only once, from the package name. Any package that is not listed
		// falls back to JalroNor.
		if (Utility.getAppType() == AppType.Unknown) {
			String sPackageName = AppSettings.getPackageName();
			if("com.cibnmoli.android".equals(sPackageName))
				Utility.setAppType(AppType.MoliTVCIBN);
			else if("com.molibaby.android".equals(sPackageName))
				Utility.setAppType(AppType.JalroNorBaby);
			else if ("com.molibabyhd.android".equals(sPackageName))
				Utility.setAppType(AppType.JalroNorBabyHD);
			else if ("com.molitvhd.android".equals(sPackageName))
				Utility.setAppType(AppType.MoliTVHD);
			else
				Utility.setAppType(AppType.JalroNor);
		}

		// Installs the handler only if none is set, so repeated init calls keep the first one.
		// MSG_LIBS_CHANGED turns off the upgrade check, and everything else goes to the default
		// handling.
		if (Utility.getMessageHandler() == null) {
			Utility.setMessageHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == BaseConst.MSG_LIBS_CHANGED) {
						LibUpdater.disableUpgradeCheck();
					} else {
						super.handleMessage(msg);
					}
				}
			});
		}
		// Called only so the launcher singleton exists before the refresh work starts; the
		// returned instance is not used here.
		PlaybackLauncher.getInstance();
		// A fresh thread is started only when there is none or the previous one has stopped, so
		// repeated init calls do not run two refresh threads at once.
		if(refreshThread == null || refreshThread.isFinished() || !refreshThread.isRunning()){
			refreshThread = new CheckRefreshThread(isService);
			refreshThread.start();
		}
		// Source-order data is loaded off the calling thread so init returns without waiting for
		// it.
		Utility.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				WebVideoSourceOrder.initData(true);
			}
		});
	}
	
	/**
	 * Restarts the thread's remote server, forces an index check, then asks the live-channel
	 * manager to download channels; before init, or once the thread has stopped, the call does
	 * nothing.
	 */
	public void reloadLiveChannels(){
		if(refreshThread != null && !refreshThread.isFinished() && refreshThread.isRunning()) {
			refreshThread.restartRemoteServer();
			refreshThread.checkIndexData(true);
			LiveChannelManager.getInstance().downloadLiveChannel();
		}
	}
	
	@Override
	public DBApi getDB() {
		return LocalDatabase.openDefault();
	}

	@Override
	public DBApi getDB(String name) {
		return LocalDatabase.openNamed(name);
	}
	
	/**
	 * Scans the cached file list in order and takes the first item whose Id matches; when none
	 * matches the result is an empty string, not null.
	 */
	@Override
	public String getFilePathById(int aid) {
		String ret = new String();
		for (FileItem file : VideoFileCache.getFiles()) {
			if (file.Id==aid) {
				ret = file.FilePath;
				break;
			}
		}
		return ret;
	}
	
	@Override
	public int getCacheManager() {
		return 0;
	}
	
	@Override
	public InputStream getSmbConf() {
		return null;
	}
	
	/**
	 * Returns a two-element array of the download's URL and its m3u8 folder, or null when no
	 * download has that id.
	 */
	@Override
	public String[] getDownloading(int vid) {
		Downloading down = Downloading.getDownloadingById(vid);
		if (down!=null)
			return new String[]{down.url, Downloading.getM3u8Folder(vid)};
		return null;
	}
	
	@Override
	public void showSambaAuthoDialog(Context context, String shareUrl, SambaAuthorizeManager.SambaAuthorizeCallback callback) {
		
	}

	@Override
	public void showSambaErrorDialog(Context context, int reason, Runnable action) {
		
	}
	
	@Override
	public void notify(String event, Object sender, Object data) {
		// Only the context-empty event is handled; other events are ignored, and the teardown runs
		// in the background so the notifying thread is not held up.
		if (event.equals("notify_context_empty")) {
			Utility.runInBackground(new Runnable() {
				
				@Override
				public void run() {
					PlaybackLauncher.getInstance().reset();
					VideoUrlParserJob.clearCache();
					MRImageLoader.destoryInstance();
					ImageLoader2.release();
					SchemeRouter.clearRequests();
					BitmapRecycler.clear();
					AppLogger.info("destory all instances");
				}
			});
		}
	}

	@Override
	public void loadPlayerLibrary() {
		LibUpdater.reloadLib("ffmpeg");
		LibUpdater.reloadLib("anchor3jni");
		LibUpdater.reloadLib("cocos2d");
		
	}

	@Override
	public AdActionBaseFactory getCustomAdActionFactory() {
		return AdActionFactory.getInstance();
	}

	@Override
	public ArrayList<String> convertCDNUrl(String src) {
		return DomainManager.getInstance().convertCDNUrl(src);
	}
	
	/**
	 * Dispatches on an integer action: 101 returns encoded IP info, 102 opens a tile target from
	 * parsed transfer data, 103 returns dialog resource ids by key, 104 builds and shows a dialog
	 * from a parameter map, 105 handles an app click and 106 starts an app download. Other actions
	 * go to the base class; 102, 105, 106 and a failed 104 return null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getData(int action, Object params){
		if(action==101){
			return AppSettings.getIpInfoEncoded();
		}else if(action==102){
			TransferData info = TransferData.parseTransferData(params);
			if(info!=null){
				// Prefers the current context and falls back to the application context stored by
				// init.
				Context context = Utility.getCurrentContext();
				if(context==null) context = Utility.getContext();
				TileNavigator.open(context, info);
			}
		}else if(action==103){
			// Maps fixed string keys to this app's view and layout resource ids, so a caller can
			// find dialog parts by name instead of by generated id.
			Map<String, Integer> data = new HashMap<String, Integer>();
			data.put("id_button1", R.id.DialogButton1);
			data.put("id_button2",R.id.DialogButton2);
			data.put("id_button3",R.id.DialogButton3);
			data.put("id_title",R.id.DialogTitleText);
			data.put("id_content",R.id.DialogContentText);
			data.put("id_progress",R.id.DialogProgressBar);
			data.put("id_apptitle",R.id.AppTitleTextView);
			data.put("id_appdesc",R.id.AppDescTextView);
			data.put("id_appimage",R.id.AppImageView);
			data.put("layout_default",R.layout.dialog);
			data.put("layout_simple",R.layout.dialog_simple_layout);
			data.put("layout_download", R.layout.dialog_download_layout);
			data.put("layout_install", R.layout.dialog_installapp_layout);
			data.put("layout_upgrade", R.layout.dialog_upgrade_layout);
			return data;
		}else if(action==104){
			//动态创建dialog
			if(params!=null && params instanceof Map<?, ?>){
				// Built only on the UI thread; from any other thread this branch does nothing and
				// returns null.
				if(Utility.isInUIThread()){
					try{
						Map<String, Object> map = (Map<String, Object>)params;
						Context context = Utility.getCurrentContext();
						if(context==null) context = Utility.getContext();
						View dialogView = (View)map.get("dialogView");
						// With the fallback 0 a missing layout selects the plain builder below;
						// each dismiss flag defaults to true when its key is absent.
						int layout = Utility.parseInt(map.get("layout"),0);
						String title = (String)map.get("title");
						String msg = (String)map.get("msg");
						View contentView = (View)map.get("contentView");
						String button1 = (String)map.get("button1");
						View.OnClickListener button1Listener = (View.OnClickListener)map.get("button1Listener");
						boolean button1WithDismiss = Utility.parseBoolean(map.get("button1WithDismiss"),true);
						String button2 = (String)map.get("button2");
						View.OnClickListener button2Listener = (View.OnClickListener)map.get("button2Listener");
						boolean button2WithDismiss = Utility.parseBoolean(map.get("button2WithDismiss"),true);
						String button3 = (String)map.get("button3");
						View.OnClickListener button3Listener = (View.OnClickListener)map.get("button3Listener");
						boolean button3WithDismiss = Utility.parseBoolean(map.get("button3WithDismiss"),true);
						View.OnClickListener backListener = (View.OnClickListener)map.get("backListener");
						boolean backWithDismiss = Utility.parseBoolean(map.get("backWithDismiss"),true);
						DialogBuilder dialogBuilder = null;
						// A supplied view takes priority over a layout id, and with neither the
						// context-only constructor is used.
						if(dialogView!=null){
							dialogBuilder = new DialogBuilder(context, dialogView);
						}else if(layout!=0){
							dialogBuilder = new DialogBuilder(context, layout);
						}else{
							dialogBuilder = new DialogBuilder(context);
						}
						if(title!=null) dialogBuilder.setTitle(title);
						if(msg!=null) dialogBuilder.setContent(msg);
						if(contentView!=null) dialogBuilder.addContentView(contentView);
						// Each button is added only when its label is present; its flag chooses
						// setButton when true, the default, and setButtonNoDismiss when false.
						if(button1!=null){
							if(button1WithDismiss){
								dialogBuilder.setButton(R.id.DialogButton1, button1, button1Listener);
							}else{
								dialogBuilder.setButtonNoDismiss(R.id.DialogButton1, button1, button1Listener);
							}
						}
						if(button2!=null){
							if(button2WithDismiss){
								dialogBuilder.setButton(R.id.DialogButton2, button2, button2Listener);
							}else{
								dialogBuilder.setButtonNoDismiss(R.id.DialogButton2, button2, button2Listener);
							}
						}
						if(button3!=null){
							if(button3WithDismiss){
								dialogBuilder.setButton(R.id.DialogButton3, button3, button3Listener);
							}else{
								dialogBuilder.setButtonNoDismiss(R.id.DialogButton3, button3, button3Listener);
							}
						}
						// Shows the dialog and returns its root view; any exception while casting
						// the map values or building is caught, and the branch then returns null.
						Utility.showDialog(dialogBuilder.createDialog(backListener, backWithDismiss));
						return dialogBuilder.getView();
					}catch(Throwable e){
						
					}
				}
			}
		}else if(action == 105) {

			// Acts only on the UI thread and only when params parse to an app item.
			if(Utility.isInUIThread()){
				AppItem appItem =AppItem.parseAppItem(params);
				if(appItem!=null){
					Context context = Utility.getCurrentContext();
					if(context == null) context = Utility.getContext();
					ApkStore.handleAppClick(context, appItem);
				}
			}
		}else if(action == 106) {
			if(Utility.isInUIThread()){
				AppItem appItem =AppItem.parseAppItem(params);
				if(appItem!=null){
					Context context = Utility.getCurrentContext();
					if(context == null) context = Utility.getContext();
					// showDialog and autoInstall are read from the item's own values and both
					// default to true when absent.
					ApkStore.startDownload(appItem, Utility.parseBoolean(appItem.getValue("showDialog"),true), Utility.parseBoolean(appItem.getValue("autoInstall"),true), null);
				}
			}
		}else{
			return super.getData(action, params);
		}
		return null;
	}
}
