package com.cyledor.cocosplay.tiny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.cyledor.cocosplay.tiny.callback.CocosPlayAnalyseDownloadListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayCallbackListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayDemoGameEndedListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayDownloadCancelListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayDownloadInBackgroundListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayDownloadInMobileNetworkListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayGameDownloadListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayGameExitListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayGameStartListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayIncompatibleListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayLoadingGameFailedListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayPreGameBackListener;
import com.cyledor.cocosplay.tiny.callback.CocosPlayRequestGameInfoListListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the CocosPlay game SDK's core (the class the SDK jar provides under this name). The
 * game runtime and its game server are not part of this build: settings are kept, no game runs, a
 * game list request fails and the SDK reports itself not initialized.
 */
public final class a
{
	private static final String TAG = "CocosPlayTiny";
	private static Context context;
	private static String appId;
	private static String rootPath;
	private static boolean resourceAutoDownloadInMobileNetwork;
	private static boolean networkStatusPromptForResourceOnly;
	private static boolean networkStatusPromptEnabled;
	private static boolean showGameBackBtn;
	private static boolean autoAddShortcut;
	private static boolean gameModeStandAlone;
	private static int gameOrientation;
	private static Intent gameIntent;
	private static final Map<String, Intent> notificationIntents = new HashMap<String, Intent>();
	private static final Map<String, Boolean> gameBackNativeEvent = new HashMap<String, Boolean>();
	private static final Map<String, Bundle> gameExitExtras = new HashMap<String, Bundle>();

	private a()
	{
	}

	static void startPreDownload(Context ctx, String cappid, String root)
	{
		Log.i(TAG, "no game SDK in this build: nothing to pre-download");
	}

	static String getVersion()
	{
		return null;
	}

	static int getVersionCode()
	{
		return 0;
	}

	static boolean initCocosPlaySDK(Activity act, String cappid, String root)
	{
		context = act.getApplicationContext();
		appId = cappid;
		rootPath = root;
		return false;
	}

	static void pause()
	{
	}

	static void resume()
	{
	}

	static void closeGame()
	{
	}

	static boolean destroy()
	{
		return true;
	}

	static Activity getActivity()
	{
		return null;
	}

	static String getCAppID()
	{
		return appId;
	}

	static int getGameVersionCode()
	{
		return 0;
	}

	static String getRootPath()
	{
		return rootPath;
	}

	static Intent getGameIntent()
	{
		return gameIntent;
	}

	static void setGameIntent(Intent intent)
	{
		gameIntent = intent;
	}

	static void runGame(Activity act, String gameKey, Drawable icon)
	{
		Log.i(TAG, "no game SDK in this build: cannot run " + gameKey);
	}

	static void runGame(Activity act, String gameKey, String shortcutTitle)
	{
		Log.i(TAG, "no game SDK in this build: cannot run " + gameKey);
	}

	static void runGame(Activity act, String gameKey, String shortcutTitle, Intent extraParams)
	{
		Log.i(TAG, "no game SDK in this build: cannot run " + gameKey);
	}

	static void cancelGameDownload()
	{
	}

	static void closeAllWindows()
	{
	}

	static void setContext(Context ctx)
	{
		context = ctx;
	}

	static boolean isResourceAutoDownloadInMobileNetworkEnabled()
	{
		return resourceAutoDownloadInMobileNetwork;
	}

	static void updateResourceAutoDownloadInMobileNetworkEnabled(boolean value)
	{
		resourceAutoDownloadInMobileNetwork = value;
	}

	static boolean isNetworkStatusPromptForResourceOnly()
	{
		return networkStatusPromptForResourceOnly;
	}

	static void updateNetworkStatusPromptForResourceOnly(boolean value)
	{
		networkStatusPromptForResourceOnly = value;
	}

	static boolean isNetworkStatusPromptEnabled()
	{
		return networkStatusPromptEnabled;
	}

	static void updateNetworkStatusPromptEnabled(boolean value)
	{
		networkStatusPromptEnabled = value;
	}

	static boolean isShowGameBackBtnEnabled()
	{
		return showGameBackBtn;
	}

	static void updateShowGameBackBtnEnabled(boolean value)
	{
		showGameBackBtn = value;
	}

	static boolean isAutoAddShortcutEnabled()
	{
		return autoAddShortcut;
	}

	static void updateAutoAddShortcutEnabled(boolean value)
	{
		autoAddShortcut = value;
	}

	static boolean isGameModeStandAloneEnabled()
	{
		return gameModeStandAlone;
	}

	static void setGameModeStandAloneEnabled(boolean value)
	{
		gameModeStandAlone = value;
	}

	static int getGameMode()
	{
		return CocosPlayGameModeEnum.UNKNOWN.getMode();
	}

	static void updateLoadingBgShowEnabled(String gameKey, boolean enabled)
	{
	}

	static void updateLoadingMusicPlayEnabled(String gameKey, boolean enabled, String musicPath)
	{
	}

	static void setGameOrientation(int orientation)
	{
		gameOrientation = orientation;
	}

	static int getGameOrientation()
	{
		return gameOrientation;
	}

	static void setLoadingCancelled(boolean cancelled)
	{
	}

	static void setCocosAdditional(String additional)
	{
	}

	static void requestGameInfoList(int page, int size, CocosPlayRequestGameInfoListListener listener)
	{
		if (listener != null)
		{
			listener.onFailureOfRequestGameInfoList();
		}
	}

	static void setAnalyseDownloadListener(CocosPlayAnalyseDownloadListener listener)
	{
	}

	static void setOnGameDownloadListener(CocosPlayGameDownloadListener listener)
	{
	}

	static void setOnGameStartListener(CocosPlayGameStartListener listener)
	{
	}

	static void setOnGameExitListener(CocosPlayGameExitListener listener)
	{
	}

	static void setOnPreGameBackListener(CocosPlayPreGameBackListener listener)
	{
	}

	static void setOnDownloadCancelListener(CocosPlayDownloadCancelListener listener)
	{
	}

	static void setOnDownloadInMobileNetworkListener(CocosPlayDownloadInMobileNetworkListener listener)
	{
	}

	static void setOnDownloadInBackgroundListener(CocosPlayDownloadInBackgroundListener listener)
	{
	}

	static void setOnGameDownloadedListener(CocosPlayCallbackListener listener)
	{
	}

	static void setOnGameSceneAllDownloadedListener(CocosPlayCallbackListener listener)
	{
	}

	static void setOnIncompatibleListener(CocosPlayIncompatibleListener listener)
	{
	}

	static void setOnLoadingGameFailedListener(CocosPlayLoadingGameFailedListener listener)
	{
	}

	static void setDemoGameEndedListener(CocosPlayDemoGameEndedListener listener)
	{
	}

	static String getIncompatibleDialogContent()
	{
		return null;
	}

	static String getIncompatibleDialogBtnText()
	{
		return null;
	}

	static String getDemoEndedDialogContent()
	{
		return null;
	}

	static String getDemoEndedDialogBtnText()
	{
		return null;
	}

	static void setSubChannel(String subChannel)
	{
	}

	static boolean getGameBackNativeEventEnabled(String gameKey)
	{
		Boolean enabled = gameBackNativeEvent.get(gameKey);
		return enabled != null && enabled;
	}

	static void setGameBackNativeEventEnabled(String gameKey, boolean enabled)
	{
		gameBackNativeEvent.put(gameKey, enabled);
	}

	static void setNotificationIntent(String clickAction, Intent intent)
	{
		notificationIntents.put(clickAction, intent);
	}

	static Intent getNotificationIntent(String clickAction)
	{
		return notificationIntents.get(clickAction);
	}

	static void updateGameExitActivityEnabled(boolean enabled, String gameKey, Bundle bundle)
	{
		if (enabled)
		{
			gameExitExtras.put(gameKey, bundle);
		}
		else
		{
			gameExitExtras.remove(gameKey);
		}
	}

	static boolean isGameExitActivityEnabled(String gameKey)
	{
		return gameExitExtras.containsKey(gameKey);
	}

	static Bundle getGameExitIntentExtra(String gameKey)
	{
		return gameExitExtras.get(gameKey);
	}

	static boolean clearGameCache(String gameKey)
	{
		return false;
	}

	static boolean cleanAllGameCache()
	{
		return false;
	}

	static void deleteShortcut(Context ctx, Intent intent, String shortcutTitle)
	{
	}
}
