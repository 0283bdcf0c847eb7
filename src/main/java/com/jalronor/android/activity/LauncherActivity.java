/*
 * Entry activity that decides where an incoming launch should go and then finishes itself.
 * onCreate sets up the shared content provider. When other contexts already exist, it also clears
 * scene dirty state and the root flag on each MRBaseActivity. It then runs launchTask, which waits
 * until no context is finishing and copies a VIEW URI's query parameters into extras. Finally it
 * returns to an existing Cocos2dRootActivity, opens a tile target through TileNavigator, or
 * finishes the other activities and starts a new Cocos2dRootActivity with the extras.
 */
package com.jalronor.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppContentProvider;
import com.jalronor.android.AppHelper;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.model.TileData.TileDataType;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.scene.SceneManager;

import java.util.ArrayList;

public class LauncherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utility.DEBUG = false;
		Utility.LogD("my", "LauncherActivity onCreate " + this.getTaskId());
		// The provider is created only when none exists yet, but init runs on every launch so it
		// always receives this activity.
		if (BaseContentProvider.Default == null) {
			BaseContentProvider.Default = new AppContentProvider();
		}
		((AppContentProvider) BaseContentProvider.Default).init(this);
        super.onCreate(savedInstanceState);
        // The list is copied before iterating, and the cleanup runs only when other contexts are
        // already tracked.
        final ArrayList<Context> list = new ArrayList<Context>(Utility.getContextList());
        if (list.size() > 0) {
        	SceneManager.instance.clearAllDirty();
        	for (Context ctx : list) {
        		if (ctx instanceof MRBaseActivity) {
        			((MRBaseActivity)ctx).clearRootFlag();
        		}
        	}
        }
        launchTask.run();
	}

	private Runnable launchTask = new Runnable() {
		
		@Override
		public void run() {
			// This retries every 10 ms until no tracked context is finishing, so the checks below
			// see a settled activity list.
			if (Utility.hasContextFinishing()) {
				Utility.postInUIThread(launchTask, 10);
				return;
			}
			String action = LauncherActivity.this.getIntent().getAction();
			Bundle extras = LauncherActivity.this.getIntent().getExtras();
			String urlInfo = LauncherActivity.this.getIntent().getDataString();
			// For a VIEW intent such as a URI with ?APPNAME=x&isroot=1, each pair becomes a string
			// extra, giving appName=x and isRoot=1. Other names keep their case, and a parse
			// failure keeps whatever pairs were already copied.
			if (Intent.ACTION_VIEW.equals(action) && !Utility.stringIsEmpty(urlInfo)) {
				if (extras == null) {
					extras = new Bundle();
				}
				try {
					Uri uri = Uri.parse(urlInfo);
					for(String n : uri.getQueryParameterNames()) {
						String v = uri.getQueryParameter(n);
						// normalize the case of known parameter names
						if (!Utility.stringIsEmpty(n)) {
							if (n.equalsIgnoreCase("appName")) {
								n = "appName";
							} else if (n.equalsIgnoreCase("isRoot")) {
								n = "isRoot";
							} else if (n.equalsIgnoreCase("searchType")) {
								n = "searchType";
							}
						}
						extras.putString(n, v);
					}
				} catch (Throwable e) {
				}
			}
			try {
				ArrayList<Context> list = new ArrayList<Context>(Utility.getContextList());
				if (list.size() > 0) {
					// If the root activity is first in the list and no extras arrived, the launch
					// just finishes and falls back to it. AdActivity is started first only while
					// the app context is not activated.
					if (list.get(0) instanceof Cocos2dRootActivity) {
						if (extras == null || extras.isEmpty() == true) {
							if (TvAppContext.getInstance().isActivated() == false) {
								Intent intent = new Intent(Utility.getContext(), AdActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								AppHelper.startActivityWithIntent(Utility.getContext(), intent);
							}
							LauncherActivity.this.finish();
							return;
						}
					}
				}
			} catch (Exception e) {}
			if (extras != null) {
				TransferData data = new TransferData(extras);
				// These tile types, or any data with a positive playlist id, open directly from
				// the current context (or the application context if none) without restarting the
				// root.
				if (data.type == TileDataType.WebVideoInfo.ordinal() ||
					data.type == TileDataType.Episode.ordinal() ||
					data.type == TileDataType.Live.ordinal() ||
					data.type == TileDataType.LiveChannel.ordinal() ||
					data.type == TileDataType.LiveUrl.ordinal() ||
					data.type == TileDataType.MediaUrl.ordinal() ||
					data.type == TileDataType.PageUrl.ordinal() ||
					data.type == TileDataType.VideoUrl.ordinal() ||
					data.type == TileDataType.App.ordinal() ||
					data.type == TileDataType.Activity.ordinal() ||
					data.type == TileDataType.VodPlayListInfo.ordinal() ||
					TileNavigator.resolvePlaylistId(data) > 0) {
					Context context = Utility.getCurrentContext();
					TileNavigator.open((context != null) ? context : Utility.getContext(), new TransferData(extras));
					finish();
					return;
				}
			}
			// Otherwise every activity except the root is finished before a fresh root starts;
			// empty extras are not attached.
			for (Context ctx : new ArrayList<Context>(Utility.getContextList())) {
				if (ctx instanceof Activity && (ctx instanceof Cocos2dRootActivity) == false) {
					((Activity) ctx).finish();
				}
			}
			final Intent intent = new Intent(LauncherActivity.this, Cocos2dRootActivity.class);
			if (extras != null && extras.isEmpty() == false) {
				intent.putExtras(extras);
			}

			startActivity(intent);
			LauncherActivity.this.finish();
		}
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		Utility.LogD("my", "LauncherActivity onNewIntent");
	}
}
