/*
 * Routes incoming operation bundles to the right handler: player commands, delayed navigation,
 * setting changes, favorites, account binding, stored user messages or a web view service. It also
 * converts between JSON and Bundle. The "operation" and "type" integers are compared with enum
 * ordinals, so the enum declaration order defines the message format. Player commands act only on
 * a live, full-screen PlayerControl and are posted to the UI thread, while database work runs in
 * the background.
 */
package com.jalronor.android;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.LauncherActivity;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.UserMessage;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.service.WebViewService;
import com.jalronor.android.view.player.OverlayPlayerController;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerControl;
import com.jalronor.android.view.player.PlayerHost;
import com.jalronor.android.view.player.PlayerManager;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class OperationDispatcher {
	/**
	 * Ordinals are compared directly with the bundle's "operation" value. NONE keeps 0 meaning no
	 * operation, and inserting or reordering constants changes which value maps to which handler.
	 */
	public static enum OperationType {
		NONE, PLAYER_OPERATION, FUNCTIONS_OPERATION, SETTING_MODIFY, INSERT_MYFAVORITE, WEIXINBIND, USERMESSAGE, WEBVIEW
	}

	public static enum PlayOperation {
		NONE, PLAYOPERATION_PLAY, PLAYOPERATION_PAUSE, PLAYOPERATION_SEEK, PLAYOPERATION_PREV, PLAYOPERATION_NEXT, PLAYOPERATION_CHANGEFRAME, PLAYOPERATION_CHANGEDECODE, PLAYOPERATION_CHANGEVIDEODEFINITION, PLAYOPERATION_CHANGESITENAME
	}

	/**
	 * The last scheduled navigation task, kept in a static field so the next FUNCTIONS_OPERATION
	 * can cancel it before it runs.
	 */
	private static Runnable pendingFunctionTask = null;

	public static void dispatch(final Bundle bundle) {
		if (bundle == null)
			return;
		int operation = bundle.getInt("operation", 0);
		if (operation <= 0)
			return;
		if (operation == OperationType.PLAYER_OPERATION.ordinal()) {
			final int playType = bundle.getInt("type", 0);
			if (playType <= 0)
				return;
			// Player operations are dropped silently unless a PlayerManager exists and is not
			// released, its status listener is a PlayerControl, and that control is in full
			// screen.
			if (PlayerManager.getInstance() != null && !PlayerManager.getInstance().isReleased()) {
					PlayerHost host = PlayerManager.getInstance().getStatusListener();
				if (host != null && (host instanceof PlayerControl)) {
					final PlayerControl control = (PlayerControl) host;
					if (control != null && control.isFullScreen()) {
						if (playType == PlayOperation.PLAYOPERATION_PLAY.ordinal()) {
							Utility.postInUIThread(new Runnable() {
								@Override
								public void run() {
									control.sendCommand(1000, null);
								}
							}, 0);
						} else if (playType == PlayOperation.PLAYOPERATION_PAUSE.ordinal()) {
							Utility.postInUIThread(new Runnable() {
								@Override
								public void run() {
									control.sendCommand(1001, null);
								}
							}, 0);
						} else if (playType == PlayOperation.PLAYOPERATION_PREV.ordinal()) {
							// Previous and next share one path, passing 2 for previous and 1 for
							// next to retryPlay or isSourceValid, depending on the concrete
							// controller type.
							Utility.postInUIThread(new Runnable() {
								@Override
								public void run() {
									if (control instanceof PlayerController) {
										((PlayerController) control).retryPlay(2);
									} else if (control instanceof OverlayPlayerController) {
										((OverlayPlayerController) control).isSourceValid(2);
									}
								}
							}, 0);
						} else if (playType == PlayOperation.PLAYOPERATION_NEXT.ordinal()) {
							Utility.postInUIThread(new Runnable() {
								@Override
								public void run() {
									if (control instanceof PlayerController) {
										((PlayerController) control).retryPlay(1);
									} else if (control instanceof OverlayPlayerController) {
										((OverlayPlayerController) control).isSourceValid(1);
									}
								}
							}, 0);
						} else if (playType == PlayOperation.PLAYOPERATION_SEEK.ordinal()) {
							// secpos arrives in seconds. A missing key gives the default -1, which
							// becomes -1000 and is rejected by the check below.
							final int seekMs = bundle.getInt("secpos", -1) * 1000;
							if (seekMs >= 0) {
								Utility.postInUIThread(new Runnable() {
									@Override
									public void run() {
										int tseconds = seekMs;
										// Seeks are clamped to 10 s before the end. Example:
										// secpos 300 gives 300000 ms, and with a 200000 ms
										// duration the target becomes 190000, which is also sent
										// in the progress notification.
										int maxPosition = control.getDuration() - 10000;
										if (tseconds >= maxPosition)
											tseconds = maxPosition;
										control.seekTo(tseconds);
										control.togglePlayPause();
										ObserverManager.getInstance().notify(
												"notify_player_setprogress", null,
												tseconds);
									}
								}, 0);
							}
						} else if (playType == PlayOperation.PLAYOPERATION_CHANGEFRAME.ordinal()) {
							final int frameMode = bundle.getInt("value", -1);
							// Only frame modes 1 to 3 are forwarded. Other values, like decode
							// modes outside 0 and 1 below, are ignored without feedback.
							if (frameMode > 0 && frameMode <= 3) {
								Utility.postInUIThread(new Runnable() {
									@Override
									public void run() {
										control.sendCommand(1009, frameMode);
									}
								}, 0);
							}
						} else if (playType == PlayOperation.PLAYOPERATION_CHANGEDECODE.ordinal()) {
							final int decodeMode = bundle.getInt("value", -1);
							if (decodeMode >= 0 && decodeMode <= 1) {
								Utility.postInUIThread(new Runnable() {
									@Override
									public void run() {
										control.sendCommand(1015, decodeMode);
									}
								}, 0);
							}
						} else if (playType == PlayOperation.PLAYOPERATION_CHANGEVIDEODEFINITION.ordinal()) {
							final int definition = bundle.getInt("value", -1);
							if (definition >= 0) {
								Utility.postInUIThread(new Runnable() {
									@Override
									public void run() {
										// The raw integer is converted to VideoDefinition only
										// when the task runs on the UI thread.
										VideoDefinition definitionEnum = VideoDefinition.valueOfInt(definition);
										control.sendCommand(1038, definitionEnum);
									}
								}, 0);
							}
						} else if (playType == PlayOperation.PLAYOPERATION_CHANGESITENAME.ordinal()) {
							final int index = bundle.getInt("value", -1);
							if (index >= 0) {
								Utility.postInUIThread(new Runnable() {
									@Override
									public void run() {
										String siteName;
										PlayItem mPlayItem = control.getPlayItem();
										if (mPlayItem == null)
											return;
										if (mPlayItem instanceof WebVideoPlayItem || mPlayItem instanceof ParsePlayItem) {
											List<String> SiteNames = mPlayItem instanceof WebVideoPlayItem ? ((WebVideoPlayItem) mPlayItem).getSiteNameArray() : ((ParsePlayItem) mPlayItem).getSiteNameArray();
											String[] array = SiteNames.toArray(new String[0]);
											if (array.length == 0)
												return;
											// An out-of-range index falls back to the first site.
											// Example: with three site names and index 5, array[0]
											// is sent.
											siteName = array[array.length > index ? index : 0];
										} else {
											return;
										}
										control.sendCommand(1039, siteName);
									}
								}, 0);
							}
						}			
					}
				}
			}
		} else if (operation == OperationType.FUNCTIONS_OPERATION.ordinal()) {
			// Cancelling any waiting task debounces the requests, so of several within 2.5 s only
			// the last one runs. The bundle's type is read when the task fires.
			Utility.getMainHandler().removeCallbacks(pendingFunctionTask);
			pendingFunctionTask = new Runnable() {
				@Override
				public void run() {
					if (Utility.getContext() != null) {
						int tileType = bundle.getInt("type");
						boolean isAppInForeground = isAppInForeground();
						// The tile is opened directly only when the app is on top, the player is
						// live and unlocked, and the type is one of the four playable tile types.
						// Otherwise LauncherActivity is started in a new task with the whole
						// bundle as extras.
						if (!isAppInForeground
								|| PlayerManager.getInstance() == null
								|| PlayerManager.getInstance().isReleased()
								|| PlayerManager.getInstance().isLocked()
								|| (tileType != TileData.TileDataType.Episode.ordinal()
									&& tileType != TileData.TileDataType.Live.ordinal()
									&& tileType != TileData.TileDataType.LiveChannel.ordinal()
									&& tileType != TileData.TileDataType.LiveUrl.ordinal())) {
							Intent intent = new Intent(Utility.getContext(), LauncherActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtras(bundle);
							Utility.getContext().startActivity(intent);
						} else {
							TransferData td = new TransferData(bundle);
							TileNavigator.open(Utility.getContext(), td);
						}
					}
				}
			};
			Utility.getMainHandler().postDelayed(pendingFunctionTask, 2500);
		} else if (operation == OperationType.SETTING_MODIFY.ordinal()) {
			// Without a "tag" key nothing happens. The value is passed untyped and interpreted by
			// SettingActionHandler.
			if (!bundle.containsKey("tag"))
				return;
			SettingActionHandler.handleSettingAction(bundle.getInt("tag", 0), bundle.get("value"),
					null);
		} else if (operation == OperationType.INSERT_MYFAVORITE.ordinal()) {
			try {
				// Parse failures and any other exception here are swallowed, so a malformed
				// request is dropped silently. The insert itself runs on a background thread.
				final int vid = Utility.parseInt(bundle.get(""));
				final boolean isFavorite = bundle.getBoolean("isFavorite");
				Utility.runInBackground(new Runnable() {
					@Override
					public void run() {
						MyFavorite.insertFavoriteByVid(vid, isFavorite, false);
					}
				});

			} catch (Exception e) {
			}
		} else if (operation == OperationType.WEIXINBIND.ordinal()) {
			WeixinLogin.handleAuthBundle(bundle);
		} else if (operation == OperationType.USERMESSAGE.ordinal()) {
			// Date and State are written into the caller's bundle before UserMessage reads it, so
			// each incoming message is stored as unread with its arrival time.
			bundle.putLong("Date", System.currentTimeMillis());
			bundle.putString("State", UserMessage.MessageState.UNREAD.name());
			final UserMessage message = new UserMessage(bundle);
			Utility.runInBackground(new Runnable() {

				@Override
				public void run() {
					UserMessage.saveUserMessageToDB(message);
					// Observers are notified only after the save call returns. The notification is
					// skipped when ActionDispatcher.isAvailable(1000) is false.
					if (ActionDispatcher.isAvailable(1000)) {
						ObserverManager.getInstance().notify("notify_userinfo_changed",
								null, null);
						ObserverManager.getInstance().notify(
								"NOTIFY_NEW_USERMESSAGE_ARRIVE", null,
								UserMessage.obtainLastUserMessageFromDb());
					}
				}
			});
		} else if (operation == OperationType.WEBVIEW.ordinal()) {
			// Any failure to start the service, including a null context, is swallowed.
			try {
				Intent intent = new Intent(Utility.getContext(), WebViewService.class);
				intent.putExtras(bundle);
				Utility.getContext().startService(intent);
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Converts recursively: String, Integer, Boolean, Double, Long and nested objects are copied,
	 * while JSONArray values, JSONObject.NULL and other types are dropped. A JSONException on any
	 * key makes the whole result null.
	 */
	public static Bundle jsonToBundle(JSONObject json) {
		if (json == null)
			return null;
		Bundle bundle = new Bundle();
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			try {
				String key = iterator.next().toString();
				Object value = json.get(key);
				if (value instanceof String) {
					bundle.putString(key, (String) value);
				} else if (value instanceof Integer) {
					bundle.putInt(key, Utility.parseInt(value));
				} else if (value instanceof Boolean) {
					bundle.putBoolean(key, Utility.parseBoolean(value));
				} else if (value instanceof Double) {
					bundle.putDouble(key, (Double) value);
				} else if (value instanceof Long) {
					bundle.putLong(key, (Long) value);
				} else if (value instanceof JSONObject) {
					bundle.putBundle(key, jsonToBundle((JSONObject) value));
				}
			} catch (JSONException e) {
				return null;
			}
		}
		return bundle;
	}

	/**
	 * Returns null for an empty string, and also whenever JsonUtil yields no object, because
	 * jsonToBundle returns null for null input.
	 */
	public static Bundle stringToBundle(String jsonStr) {
		if (Utility.stringIsEmpty(jsonStr))
			return null;
		return jsonToBundle(JsonUtil.getJsonObject(jsonStr));
	}

	/**
	 * Copies every key with its raw value. A value that JSONObject.put rejects is logged and left
	 * out, and the remaining keys are still copied.
	 */
	private static JSONObject bundleToJsonObject(Bundle bundle) {
		JSONObject jsonObject;
		if (bundle == null) {
			return null;
		} else {
			jsonObject = new JSONObject();
			for (String key : bundle.keySet()) {
				try {
					jsonObject.put(key, bundle.get(key));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonObject;
	}

	public static String bundleToJsonString(Bundle bundle) {
		JSONObject json = bundleToJsonObject(bundle);
		return json == null ? null : json.toString();
	}

	/**
	 * True only when the top activity of the first running task belongs to the package reported by
	 * AppSettings. Any Throwable, such as a null context, yields false.
	 */
	private static boolean isAppInForeground() {
		try {
			ActivityManager am = (ActivityManager) Utility.getContext().getSystemService(
					Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			if (taskInfo != null && taskInfo.size() > 0) {
				String packageName = taskInfo.get(0).topActivity.getPackageName();
				if (AppSettings.getPackageName().equals(packageName)) {
					return true;
				}
			}
		} catch (Throwable t) {

		}
		return false;
	}
}
