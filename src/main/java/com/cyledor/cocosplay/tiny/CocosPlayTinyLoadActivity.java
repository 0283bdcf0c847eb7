/*
 * Base activity launched by the Intent that CocosPlayTiny.runGame builds. It restores the app id
 * and root path, loads and initialises the SDK, lets a subclass supply the loading view, replays
 * recorded switches and then starts the game. The static currentGameKey and runningActivity track
 * the single game being loaded in this process, so a second launch either closes itself or
 * restarts the process. Subclasses implement onCreateView and may override onCreateViewBefore and
 * onCreateViewAfter; onPause and onResume pass on to CocosPlayTiny.
 */
package com.cyledor.cocosplay.tiny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.cyledor.cocosplay.tiny.callback.CocosPlayGameDownloadListener;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class CocosPlayTinyLoadActivity extends Activity implements CocosPlayGameDownloadListener
{
	public static final String TAG = "CocosPlayTinyLoadActivity";
	private boolean startFromShortcut;
	/**
	 * Shared by all instances in the process. Only the first-launch branch sets these, and
	 * onDestroy clears them only for the instance that set them.
	 */
	private static String currentGameKey;
	private static Activity runningActivity; 
	// 启动方通过CocosPlayTiny记录的开关方法
	private static final Set<String> SWITCH_METHOD_NAMES = new HashSet<String>(Arrays.asList(
			"setResourceAutoDownloadInMobileNetworkEnabled",
			"setNetworkStatusPromptForResourceOnly",
			"setNetworkStatusPromptEnabled",
			"setShowGameBackBtnEnabled",
			"setLoadingBgShowEnabled",
			"setLoadingMusicPlayEnabled",
			"setAutoAddShortcutEnabled",
			"setGameExitActivityEnabled"));
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startFromShortcut = false;
		String gameKey=getIntent().getStringExtra("cocosplay_game_key");
		// The same game key arriving again, for example from a second shortcut tap, means the game
		// is already loading. The new instance marks itself as started from a shortcut and
		// finishes.
		if (currentGameKey != null&& currentGameKey.equals(gameKey))
		{
            startFromShortcut = true;
            super.onCreate(savedInstanceState);
            finish();
		} else if (currentGameKey != null&& !currentGameKey.equals(gameKey))
		{
            startFromShortcut = true;

            runningActivity.finish();
			currentGameKey = null;

            Intent intent=getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    |Intent.FLAG_ACTIVITY_NEW_TASK);
            super.onCreate(savedInstanceState);
            finish();

			Context context=this.getApplicationContext();
			CocosPlayUtils.restartProcess(context,android.os.Process.myPid(),intent);
			runningActivity = null;
		} else
		{
            // First launch in this process: this instance becomes the tracked activity before any
            // SDK work starts.
            runningActivity=this;
            currentGameKey=gameKey;
			// Landscape is used when the Intent carries no orientation extra.
			int orientation = getIntent().getIntExtra("cocosplay_game_orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setRequestedOrientation(orientation);
			String appId = getIntent().getStringExtra("cocosplay_channel_id");
			String rootPath = getIntent().getStringExtra("cocosplay_root_path");
			// The app id and root path are restored before loadCocosPlaySdk, because its
			// pre-download step reads them from CocosPlayTiny.
			CocosPlayTiny.setAppId(appId);
			CocosPlayTiny.setRootPath(rootPath);
			SdkEnvironment.init(this);
			CocosPlayTiny.loadCocosPlaySdk(this);
			CocosPlayTiny.initCocosPlaySDK(this);
			startService(new Intent(this, CocosPlayTinyRemoteService.class));
			onCreateViewBefore();
			View view = onCreateView();
			if (view != null)
			{
				setContentView(view);
			}
			onCreateViewAfter();
            // Switches are replayed after SDK initialisation and view creation but before runGame,
            // so the game starts with the recorded settings.
            invokeSwitchInfoMethods();
			// This activity registers itself as the download listener before the game starts.
			CocosPlayTiny.setOnGameDownloadListener(this);
			CocosPlayTiny.runGame(CocosPlayTinyLoadActivity.this
					, gameKey
					, getIntent().getStringExtra("cocosplay_custom_game_activity")
					, (Intent)getIntent().getParcelableExtra("cocosplay_extra_parameters"));

		}
	}

    // 通过反射在当前进程重新应用启动方设置的开关
    private void invokeSwitchInfoMethods(){
        // Left null because every whitelisted setter is invoked without a receiver, which Java
        // reflection allows only for static methods.
        Object obj=null;
        try {
            Intent intent=getIntent();
            Class clazz=Class.forName("com.cyledor.cocosplay.tiny.a");
            SwitchInfo switchInfo=intent.getParcelableExtra("switchInfo");
            if (switchInfo!=null&&switchInfo.getSwitches()!=null&&!switchInfo.getSwitches().isEmpty()) {
                    Set<String> keys = switchInfo.getSwitches().keySet();
                    for (String key : keys) {
                        SwitchInfo.SwitchValue switchValue = switchInfo.getSwitches().get(key);
                        // For "setLoadingMusicPlayEnabled,g1" the split gives two parts and the
                        // key becomes the method name. A key whose game key itself holds a comma
                        // splits into more parts, stays unchanged, fails the whitelist and is
                        // skipped.
                        String[] methodNames = key.split(",");
                        if (methodNames != null && methodNames.length == 2) {
                            key = methodNames[0];
                        }
                        if (!SWITCH_METHOD_NAMES.contains(key) || switchValue == null) {
                            continue;
                        }
                        try {
                            Log.i("Reflect", "key=" + key);
                            Method method = clazz.getDeclaredMethod(key, switchValue.paramTypes);
                            if (method != null) {
                                Log.i("Reflect", "利用反射执行了方法:" + method.getName());
                                for (int j = 0; j < switchValue.args.length; j++) {
                                    Log.i("Reflect", "参数:" + switchValue.args[j]);
                                }
                                method.invoke(obj, switchValue.args);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("TAG", "exception e:" + e.getMessage());
                        }
                    }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
	
	public abstract View onCreateView();

	public void onCreateViewBefore()
	{
	}

	public void onCreateViewAfter()
	{
	}
	
	/**
	 * 创建窗口快捷方式
	 * @param shortcutName 快捷方式名字
	 * @param bitmap 快捷方式图标
	 */
	public void addShortcut(String shortcutName, Bitmap bitmap)
	{
		CocosPlayUtils.addShortcut(this, getIntent(), shortcutName, bitmap);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		CocosPlayTiny.resume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		CocosPlayTiny.pause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the shared state only if this instance is still the tracked one. An instance that
		// finished early in onCreate leaves the running game's state alone.
		if (runningActivity == this)
		{
			runningActivity = null;
			currentGameKey = null;
		}
	}
	
	/**
	 * 该窗口的游戏是否是从快捷方式启动的
	 */
	public boolean isStartFromShortcut()
	{
		return startFromShortcut;
	}

}
