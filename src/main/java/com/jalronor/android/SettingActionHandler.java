package com.jalronor.android;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.PluginHelper;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.PrefsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.ListFilesActivity;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.activity.SettingActivity;
import com.jalronor.android.activity.TestServerInterfaceActivity;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.database.LocalDatabase;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.UserDataType;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.view.widget.DialogBuilder;

import java.io.File;

import org.json.JSONObject;

/**
 * Carries out a setting row of SettingActivity (tags 5001..5037), also when the row's tag comes from
 * a scheme uri or from another app through OperationDispatcher (then without an activity). Option
 * rows store the chosen value under the config key SettingActivity reads it from; button rows run
 * their action.
 */
public final class SettingActionHandler {

	public static void handleSettingAction(int tag, Object value, final MRBaseActivity activity) {
		Context context = activity != null ? activity : Utility.getContext();
		switch (tag) {
		case 5001:
			// clear the play history of videos and playlists
			Utility.runInBackgroundAsync(new Runnable() {
				@Override
				public void run() {
					WebPlayHistory.clearHistory();
					VodPlayListHistory.clearHistory();
					ObserverManager.getInstance().notify("notify_webvideoplayposition_changed", null, null);
				}
			});
			break;
		case 5002:
			// a manual check offers the upgrade the last settings reply announced
			Utility.runInBackgroundAsync(new Runnable() {
				@Override
				public void run() {
					Object json = Utility.parseJSONObject(AppSettings.getConfig("config_upgrade_json"));
					if (json instanceof JSONObject) {
						UpgradeManager.checkUpgradeResponse((JSONObject) json, true);
					}
				}
			});
			break;
		case 5003:
			AppSettings.setDecodeMode(Utility.parseInt(value));
			break;
		case 5004:
			AppSettings.setConfig("config_frame", String.valueOf(Utility.parseInt(value)));
			break;
		case 5006:
			AppSettings.setConfig("config_switchsource", String.valueOf(Utility.parseBoolean(value, true)));
			break;
		case 5007:
			AppSettings.setConfig("config_playlive_decode", String.valueOf(Utility.parseInt(value)));
			break;
		case 5008:
			// the live channel list depends on the province, so it is fetched again in full
			if (value != null) {
				AppSettings.setProvince(String.valueOf(value));
				LiveChannelManager.getInstance().downloadLiveChannel(true);
			}
			break;
		case 5009:
			AppSettings.setConfig("config_frame_live", String.valueOf(Utility.parseInt(value)));
			break;
		case 5010:
			LiveChannelManager.getInstance().downloadLiveChannel(true);
			if (activity instanceof SettingActivity) {
				((SettingActivity) activity).refreshLiveListItem();
			}
			break;
		case 5011:
			Utility.runInBackgroundAsync(new Runnable() {
				@Override
				public void run() {
					Utility.deleteFile(new File(AppSettings.getCachePath()), true);
				}
			});
			break;
		case 5012:
			AppSettings.setConfig("config_videodefinition", String.valueOf(Utility.parseInt(value)));
			break;
		case 5013:
			AppSettings.setConfig("config_innerlive", String.valueOf(Utility.parseInt(value)));
			break;
		case 5014:
			if (activity != null) {
				String about = String.format("%s (%d) %s", Utility.getVersionName(), Utility.getVersionCode(), AppSettings.getMarketChannel());
				Utility.showDialog(new DialogBuilder(activity, R.layout.dialog).setTitle(R.string.setting_about_title).setContent(about)
						.setButton(R.id.DialogButton1, R.string.ok, null).createDialog((View.OnClickListener) null));
			}
			break;
		case 5015:
			startActivity(context, TestServerInterfaceActivity.class);
			break;
		case 5016:
			AppSettings.setConfig("config_live_playpriority", String.valueOf(Utility.parseInt(value)));
			break;
		case 5017:
			// 1 starts with the device, 0 does not, -1 leaves it to the boot prompt
			if (context != null) {
				PrefsHelper.savePreference(context, "shared_jalronor", "key_bootstartup", String.valueOf(Utility.parseInt(value, -1)));
			}
			break;
		case 5018:
			AppSettings.setConfig("config_webvideosourcechoicemethod", String.valueOf(Utility.parseInt(value)));
			break;
		case 5019:
			// SettingActivity shows a true NetworkConfig as the row's value 0
			AppSettings.setConfig("NetworkConfig", String.valueOf(Utility.parseInt(value) == 0));
			break;
		case 5021:
			AppSettings.setConfig("config_enable_lua_parse", String.valueOf(Utility.parseInt(value) == 1));
			break;
		case 5022:
			AppSettings.setConfig("config_enable_parse_service", String.valueOf(Utility.parseInt(value) == 1));
			break;
		case 5023:
			AppSettings.setConfig("config_customupdownbtn", String.valueOf(Utility.parseInt(value)));
			break;
		case 5024:
			AppSettings.setConfig("config_smartbar_enable", String.valueOf(Utility.parseBoolean(value, true)));
			break;
		case 5025:
			// the plug-ins are loaded again from their jars on next use
			for (String pluginId : new String[] {PluginFactory.kDataPluginId, PluginFactory.kVideoParserId, PluginFactory.kP2PPlayerId,
					PluginFactory.kUIPluginId, PluginFactory.kLuaParserId, PluginFactory.kAdPartnerPluginId}) {
				PluginFactory.single().resetPlugin(pluginId);
			}
			if (context != null) {
				PluginHelper.cleanOutputFolder(context);
			}
			break;
		case 5026:
			LibUpdater.checkLibsManually();
			break;
		case 5027:
			Utility.runInBackgroundAsync(new Runnable() {
				@Override
				public void run() {
					copyDatabases();
				}
			});
			break;
		case 5028:
			// the user's favourites and history are replaced by the copy kept on the server
			if (activity != null) {
				activity.showLoading();
				WebDataApi.requestString(AppSettings.buildDataUrl(UserDataType.Getall, WeixinUserInfo.getSessionId(), WeixinUserInfo.getUserId()),
						new BackupRestoreCallback(activity), null);
			}
			break;
		case 5030:
			startActivity(context, ListFilesActivity.class);
			break;
		case 5032:
			if (value != null) {
				AppSettings.setIsp(String.valueOf(value));
			}
			break;
		case 5033:
			LocalDatabase.deleteAll();
			break;
		case 5034:
			AppSettings.setConfig("config_showad", String.valueOf(Utility.parseInt(value) == 1));
			break;
		case 5035:
			AppSettings.setConfig("config_player_partner", String.valueOf(Utility.parseInt(value) == 1));
			break;
		case 5036:
			AppSettings.setConfig("config_vr", String.valueOf(Utility.parseInt(value) == 1));
			break;
		case 5037:
			// an empty value goes back to the default server domain
			AppSettings.setConfig("serverdomain_set", value == null ? "" : String.valueOf(value));
			break;
		}
	}

	private static void startActivity(Context context, Class<?> activityClass) {
		if (context == null)
			return;
		Intent intent = new Intent(context, activityClass);
		if (!(context instanceof MRBaseActivity))
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Copies the app's databases to the download folder, for a look at them off the device. */
	private static void copyDatabases() {
		Context context = Utility.getContext();
		String folder = AppHelper.getDownloadPath();
		if (context == null || Utility.stringIsEmpty(folder))
			return;
		for (String name : new String[] {"mreliplayer.db", "main.db", "webvideo.db"}) {
			File db = context.getDatabasePath(name);
			if (db.exists())
				Utility.copyFile(db.getAbsolutePath(), Utility.combinePath(folder, name), true);
		}
	}

	/** Total size in bytes of the files under the folder; 0 for a missing folder. */
	public static long getFolderSize(File folder) {
		return Utility.getFileSize(folder);
	}

	/** Stores one light exercise record as the server sends it (the keys of InvokeMethod.toJSONObject). */
	public static void saveLightExerciseHistory(JSONObject item) {
		if (item == null)
			return;
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db == null)
			return;
		db.executeNonQuery("insert into LightExerciseHistory(LightExerciseId, LightExerciseTitle, Trace, Duration, Times, Calorie, PlayTime) values (?, ?, ?, ?, ?, ?, ?)",
				new Object[] {item.optInt("LightExerciseId"), item.optString("LightExerciseTitle"), item.optString("Trace"), item.optInt("Duration"),
						item.optInt("Times"), item.optDouble("Calorie", 0), item.optLong("PlayTime")});
		db.close();
		TvAppContext.hasLightExerciseHistory = true;
	}
}
