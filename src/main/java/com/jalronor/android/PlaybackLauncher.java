/*
 * Starts the player activity for a single item or a playlist after a series of checks, any of
 * which can stop or divert playback. play() first refuses while a manual library update is
 * pending. When a player activity still exists, it finishes that activity and retries after a
 * delay. A data call, partner routing or an install-app offer can then take over. Otherwise the
 * item is wrapped into a playlist, URL items are checked for network, and a subtitle is resolved
 * before the activity starts. The started list is published in playData for getPlayData(), and the
 * begin and end notifications re-enter play() and clear the opened state.
 */
package com.jalronor.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.PlayerActivity;
import com.jalronor.android.database.VideoFileStore;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.FileItem;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.partner.PartnerRouter;
import com.jalronor.android.view.widget.DialogBuilder;

import java.util.HashMap;
import java.util.Map;

public final class PlaybackLauncher implements MRObserver {

	private static PlaybackLauncher instance = null;
	/**
	 * Set to true when the activity is launched and cleared only by the end notification; while it
	 * is true and no activity instance exists, play() does nothing.
	 */
	boolean playerOpened;
	private Object pendingItem;

	private Runnable postStartRunnable = new Runnable() {

		@Override
		public void run() {
			// wait play activity quit
			if (PlayerActivity.getInstance() != null
					&& PlayerActivity.getInstance().isFinishing()) {
				if (Utility.getMainHandler() != null) {
					Utility.getMainHandler().postDelayed(postStartRunnable, 30);
				}
				return;
			}
			PlaybackLauncher.getInstance().play(pendingItem);
		}
	};

	public static interface PlayStartCallback {
		public void start();
	}

	/**
	 * Lazily created under the class lock; the constructor subscribes to both player
	 * notifications, so creating the instance is what registers the observer.
	 */
	public static synchronized PlaybackLauncher getInstance() {
		if (instance == null) {
			instance = new PlaybackLauncher();
		}
		return instance;
	}

	private PlaybackLauncher() {
		ObserverManager.getInstance().addObserver("notify_playactivity_begin",
				this);
		ObserverManager.getInstance().addObserver("notify_playactivity_end",
				this);
	}

	public final void play(final Object item) {
		Context context = Utility.getContext();
		if (context == null) {
			return;
		}
		// Drop any retry queued by an earlier call so that this request replaces it.
		pendingItem = null;
		if (Utility.getMainHandler() != null) {
			Utility.getMainHandler().removeCallbacks(postStartRunnable);
		}

		// check ffmpeg update
		if (LibUpdater.isManualUpdate()) {

			Utility.postInUIThread(new Runnable() {
				@Override
				public void run() {
					if (Utility.getContext() == null) {
						return;
					}
					Utility.showDialog(new DialogBuilder(Utility.getContext(),
							R.layout.dialog_simple_layout)
							.setTitle(
									LibUpdater.allLibsCompleted() ? R.string.dialog_unloadffmpeg_title
											: R.string.dialog_downloadingffmpeg_title)
							.setContent(
									LibUpdater.allLibsCompleted() ? R.string.dialog_unloadffmpeg_msg
											: R.string.dialog_downloadingffmpeg_msg)
							.setPositiveButton(R.string.ok, null)
							.createDialog((View.OnClickListener) null));

				}
			}, 0L);
			// pendingRoot is cleared on each early exit so that a root flag meant for this request
			// does not carry over to a later start.
			pendingRoot = false;
			return;
		}

		final PlayerActivity playerActivity = PlayerActivity.getInstance();
		// The activity was launched but no instance is registered yet, so the request is ignored
		// rather than launching a second player.
		if (playerOpened && playerActivity == null) {
			pendingRoot = false;
			return;
		}

		// player started, reboot
		if (playerActivity != null) {
			// The new player may only start after the old one is gone, so finish it and let
			// postStartRunnable retry with this item.
			if (!playerActivity.isFinishing()) {
				playerActivity.finish();
			}

			pendingItem = item;
			if (Utility.getMainHandler() != null) {
				Utility.getMainHandler().postDelayed(postStartRunnable, 30);
			}
			return;
		}

		PlayItem startItem = null;
		try {
			if (item instanceof PlayItem) {
				startItem = (PlayItem) item;
			} else if (item instanceof PlayListProvider) {
				startItem = ((PlayListProvider) item).getStartItem();
			}

			PlaySource startSource = null;
			if (startItem != null) {
				startSource = startItem.getCurrentSource();
			}
			// Each of these hooks returns true when it has handled playback itself, which ends
			// this call.
			if (AppHelper.handleDataCall(4,
					startSource)) {
				return;
			}
			if (PartnerRouter.routePartnerPlay(startItem, startSource)) {
				return;
			}

			// The plugin may answer with a map describing an app; the install offer appears only
			// if the map has a download URL and a package name that is not installed, and in that
			// case playback does not start.
			IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
			if (dataPlugin != null) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				// The keys sent depend on the item type: a channel id for live channels, four
				// web-video identifiers for web videos, and an empty map otherwise.
				if (startItem != null && startItem instanceof LiveChannel) {
					param.put("clid",
							((LiveChannel) (startItem)).channelId);
				} else if (startItem != null
						&& startItem instanceof WebVideoPlayItem) {
					param.put("vid", ((WebVideoPlayItem) (startItem))
							.getWebVideoId());
					param.put("cid", ((WebVideoPlayItem) (startItem))
							.getCollectionId());
					param.put("eid", ((WebVideoPlayItem) (startItem))
							.getEpisodeId());
					param.put("episode",((WebVideoPlayItem)(startItem)).getEpisode());
				}
				Object res = dataPlugin.getData(DataPluginHelper.TYPE_DATA_INSTALLAPP,
						param);
				if (res != null && res instanceof Map) {
					final Map mapData = (Map) res;
					final AppItem appItem = new AppItem(mapData);
					final String dialogTitle = (String) mapData
							.get("dialogTitle");
					final String dialogMsg = (String) mapData.get("dialogMsg");
					boolean needShow = (!Utility.stringIsEmpty(appItem.downloadUrl))
							&& (!Utility.stringIsEmpty(appItem.packageName))
							&& !Utility.isAppInstalled(appItem.packageName);
					if (needShow) {
						Utility.runInUIThread(new Runnable() {
							@Override
							public void run() {
								// With neither a title nor a message, the download starts without
								// asking the user.
								if (Utility.stringIsEmpty(dialogTitle)
										&& Utility.stringIsEmpty(dialogMsg)) {
									ApkStore.startDownload(appItem,
											true, true, null);
								} else {
									DialogBuilder builder = new DialogBuilder(
											Utility.getCurrentContext());
									if (!Utility.stringIsEmpty(dialogTitle)) {
										builder.setTitle(dialogTitle);
									}
									if (!Utility.stringIsEmpty(dialogMsg)) {
										builder.setContent(dialogMsg);
									}
									builder.setNegativeButton(R.string.cancel,
											null)
											.setPositiveButton(
													R.string.ok,
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															ApkStore.startDownload(
																	appItem,
																	true,
																	true,
																	null);
														}
													});
									Utility.showDialog(builder
											.createDialog((View.OnClickListener) null));
								}
							}
						});
						return;
					}
				}
			}
		} catch (Throwable e) {
			// ignore and continue with normal playback
		}

		// A bare PlayItem becomes a one-entry playlist positioned at 0; any other type, including
		// null, ends the call.
		PlayListProvider playLists = null;
		if (item instanceof PlayItem) {
			playLists = new PlayList();
			((PlayList) playLists).add((PlayItem) item);
			playLists.setCurrentPos(0);
		} else if (item instanceof PlayListProvider) {
			playLists = (PlayListProvider) item;
		} else {
			pendingRoot = false;
			return;
		}
		if (playLists == null || playLists.getPlayCount() == 0) {
			pendingRoot = false;
			return;
		}

		startItem = playLists.getStartItem();
		// When checkNetwork fails, checkRealNetwork decides which of two error messages is shown;
		// in both cases playback stops.
		if (startItem.isURL() && !Utility.checkNetwork()) {
			boolean netError = Utility.checkRealNetwork();
			if (netError) {
				Utility.postInUIThread(new Runnable() {
					@Override
					public void run() {
						if (Utility.getCurrentContext() == null) {
							return;
						}
						Utility.showDialog(new DialogBuilder(Utility
								.getCurrentContext(),
								R.layout.dialog_simple_layout)
								.setTitle(R.string.dialog_network_title)
								.setContent(R.string.toast_allow3g)
								.setButton(R.id.DialogButton1, R.string.ok,
										null)
								.createDialog((View.OnClickListener) null));
					}
				}, 0L);
			} else {
				AppHelper.showNetworkError();
			}

			pendingRoot = false;
			return;
		}

		final Context context2 = context;
		final PlayListProvider playList2 = playLists;

		// Marks the player as opened, publishes the list through playData and launches the
		// activity, adding isRoot=1 once if pendingRoot is set. A context that is not an Activity
		// needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		PlayStartCallback callback = new PlayStartCallback() {
			@Override
			public void start() {
				playerOpened = true;
				Intent newintent = new Intent(context2, PlayerActivity.class);
				if (pendingRoot) {
					newintent
							.putExtra("isRoot", 1);
					pendingRoot = false;
				}
				playData = playList2;
				if (!(context2 instanceof Activity)) {
					newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context2.startActivity(newintent);
			};
		};
		final PlayStartCallback playcallback = callback;
		final PlayItem startItem2 = startItem;
		if (startItem != null) {
			// An item that already carries a subtitle starts immediately.
			if (!Utility.stringIsEmpty(startItem.subTitle)) {
				callback.start();
				return;
			} else {
				String[] subtitles = null;
				FileItem record = null;
				// URL items get candidates from the playlist using the decoded path. Local items
				// reuse the subtitle of a recent-file record if there is one; otherwise candidates
				// are searched next to the file.
				if (startItem.isURL()) {
					subtitles = (playList2 == null ? null : playList2
							.getSubTitles(Utility.decode(startItem.videoPath)));
				} else if (startItem.isLocal()) {
					record = VideoFileStore
							.findRecentByFileName(startItem.videoPath);
					if (record == null) {
						subtitles = Utility.getSubTitles(startItem.videoPath,
								context.getString(R.string.setting_subtitle_title));
					} else {
						startItem.isSubTitleReady = true;
					}
				}
				// With two or more candidates, a chooser dialog decides. subtitleIndex starts at
				// 0, so pressing OK without choosing uses the first entry. A single candidate
				// starts playback without setting subTitle.
				if (subtitles != null && subtitles.length > 0 && !startItem.isSubTitleReady) {
					subtitleIndex = 0;
					if (subtitles.length >= 2) {
						final String[] file2 = subtitles;
						final Context context3 = context;
						Utility.showDialog(new DialogBuilder(context3)
								.setTitle(R.string.settingview_subtitle_title)
								.setItems(subtitles, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										subtitleIndex = which;
									}
								})
								.setPositiveButton(R.string.ok, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String subTitle = file2[subtitleIndex];
										// Picking the entry whose text equals the
										// setting_subtitle_title string means no subtitle, which
										// is stored as an empty string.
										if (subTitle.equals(Utility
												.getCurrentContext()
												.getResources()
												.getString(R.string.setting_subtitle_title))) {
											subTitle = "";
										}
										startItem2.subTitle = subTitle;
										startItem2.isSubTitleReady = true;
										if (playcallback != null) {
											playcallback.start();
										}
									}
								}).createDialog((View.OnClickListener) null));
					} else {
						callback.start();
					}
				} else {
					// A matching recent-file record supplies the subtitle used last time.
					if (record != null) {
						startItem2.subTitle = record.subtitle;
					}
					callback.start();
				}
			}
		} else {
			callback.start();
		}
	}

	/**
	 * Launches by playlist id with playData left null, so the activity must load the list from
	 * that id. The call is refused while a player is already marked as opened.
	 */
	public final void startPlaylist(final Context context, final int playlistId,
			boolean root) {
		if (playerOpened) {
			// already start
			return;
		}

		playerOpened = true;
		Intent newintent = new Intent(context, PlayerActivity.class);
		newintent.putExtra("playlistId", playlistId);
		if (root) {
			newintent.putExtra("isRoot", 1);
		}
		playData = null;
		if (!(context instanceof Activity)) {
			newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(newintent);
	}

	Object playData = null;
	int subtitleIndex;
	/**
	 * Static and consumed by the start callback, which adds isRoot=1 to the intent when it is
	 * true.
	 */
	public static boolean pendingRoot = false;
	private Object notifyData = null;

	public final Object getPlayData() {
		return playData;
	}

	/**
	 * playerOpened is not touched here; only the end notification clears it.
	 */
	public final void reset() {
		playData = null;
		notifyData = null;
		pendingRoot = false;
	}

	@Override
	public final void notify(String name, Object data, final Object arg) {
		// The begin notification keeps its data in notifyData and plays arg on the UI thread
		// through the normal play() checks.
		if (name.equals("notify_playactivity_begin")) {
			notifyData = data;
			Utility.runInUIThread(new Runnable() {
				@Override
				public void run() {
					PlaybackLauncher.getInstance().play(arg);
				}
			});
		} else if (name.equals("notify_playactivity_end")) {
			// The end notification clears the published list and the opened flag, which allows the
			// next start.
			PlaybackLauncher launcher = PlaybackLauncher.getInstance();
			launcher.playData = null;
			launcher.playerOpened = false;
		}
	}
}
