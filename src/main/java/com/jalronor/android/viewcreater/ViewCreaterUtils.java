/*
 * Builds child view creators from a type name and runs named script commands against a view
 * creator: logging, scheme navigation, player control and delayed clicks. runMethod dispatches on
 * the method string and reads positional arguments from expr through ScriptExecuter.getParams.
 * Every player command finds the player through the creator's ViewCreaterContext, so all commands
 * sharing one context act on the same PlayerViewCreater. playerPlay turns query parameters into a
 * play list and passes it to play, which creates, re-parents, restarts, switches to full screen or
 * resumes that player.
 */
package com.jalronor.android.viewcreater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.StatHelper;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.scheme.SchemeRouter;
import com.jalronor.android.scheme.SchemeUri;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.model.WebVideoPlayList;

import java.util.HashMap;
import java.util.Map;

public class ViewCreaterUtils {
	
	/**
	 * "ScrollView" is matched case-sensitively, while the other three types ignore case; an
	 * unknown type returns null, and a null type throws at type.equals.
	 */
	public static ViewCreater createViewCreater(Context context, ViewCreaterContext viewCreaterContext, String type, ViewCreater parent) {
		ViewCreater child = null;
		if (type.equals("ScrollView")) {
			child = new MoliScrollViewCreater(context, viewCreaterContext, parent);
		} else if ("RecyclerView".equalsIgnoreCase(type)) {
			child = new RecyclerViewCreater(context, viewCreaterContext, parent);
		} else if ("DialogView".equalsIgnoreCase(type)) {
			child = new DialogCreater(context, viewCreaterContext, parent);
		} else if ("PlayerView".equalsIgnoreCase(type)) {
			child = new PlayerViewCreater(context, viewCreaterContext, parent);
		}
		return child;
	}
	

	/**
	 * Method names are matched exactly, and an unknown name returns null; every player command and
	 * goto return false, while log and click return null.
	 */
	public static Object runMethod(ViewCreater viewCreater, String method, String expr[]) {
		if ("log".equals(method)) {
			return log(viewCreater, ScriptExecuter.getParams(expr, 0));
		} else if ("goto".equals(method)) {
			return goTo(viewCreater, ScriptExecuter.getParams(expr, 0));
		} else if ("playerPlay".equals(method)) {
			// expr positions 0 to 2 hold the query, the full-screen-if-playing flag and the play
			// list style, with true and 1 passed as the parse defaults.
			return playerPlay(viewCreater, ScriptExecuter.getParams(expr, 0), Utility.parseBoolean(ScriptExecuter.getParams(expr, 1), true), Utility.parseInt(ScriptExecuter.getParams(expr, 2), 1));
		} else if ("playerPause".equals(method)) {
			return playerPause(viewCreater);
		} else if ("playerFinish".equals(method)) {
			return playerFinish(viewCreater);
		} else if ("playerFullScreen".equals(method)) {
			return playerFullScreen(viewCreater);
		} else if ("playerOverlay".equals(method)) {
			return playerOverlay(viewCreater);
		} else if ("click".equals(method)) {
			// click starts at attempt 1, which allows at most five attempts, since click gives up
			// once the count passes 5.
			return click(viewCreater, ScriptExecuter.getParams(expr, 0), 1);
		}
		return null;
	}
	
	
	/**
	 * Only one source key is used, checked in the order pageUrl, channelId, liveCategory,
	 * playListId; for example, a query holding both pageUrl and channelId plays the page. If no
	 * key is present, or play declines a null list, the method falls through to resume the current
	 * player.
	 */
	private static boolean playerPlay(final ViewCreater viewCreater, final String query, final boolean fullScreenIfPlaying, final int playListStyle) {
		if (viewCreater != null) {
			ViewCreaterContext viewCreaterContext = viewCreater.getViewCreaterContext();
			if (viewCreaterContext != null) {
				PlayItem startItem = null;
				PlayList playList = null;
				Map<String, String> params = ScriptExecuter.getParamsMap(query);
				if (params != null && (params.containsKey("pageUrl") || params.containsKey("channelId") || params.containsKey("liveCategory") || params.containsKey("playListId"))) {
					String pageUrl = params.get("pageUrl");
					String title = params.get("title");
					String channelId = params.get("channelId");
					// The flag read here sets decode type 1 on the page item or on the fetched web
					// play list.
					final boolean forceDecode = DataPluginHelper.getDataBoolean(10019, null, false);
					if (!Utility.stringIsEmpty(pageUrl)) {
						startItem = new ParsePlayItem(title, pageUrl);
						if (forceDecode) {
							startItem.setDecodeType(1);
						}
						// A page URL becomes a one-item list positioned at index 0.
						playList = new PlayList();
						playList.add(startItem);
						playList.setCurrentPos(0);
					}
					else if (!Utility.stringIsEmpty(channelId)) {
						LiveChannel channel = LiveChannelManager.getInstance().getLiveChannel(channelId);
						// An unknown channel id falls back to the default channel; if that is null
						// too, playList stays null, play returns false, and the current player is
						// resumed.
						if (channel == null) {
							channel = LiveChannelManager.getInstance().getDefaultChannel();
						}
						if (channel != null) {
							playList = LiveChannelManager.getInstance().getPlayList(channel);
							startItem = channel;
						}
					}
					else if (!Utility.stringIsEmpty(params.get("liveCategory"))) {
						LiveChannel channel = LiveChannelManager.getInstance().getFirstChannel(Utility.parseInt(params.get("liveCategory")));
						// A local live channel that is not listed in the local category has its
						// category reset before it is used as the start item.
						if (channel != null && channel.cid == Category.LIVELOCAL && !channel.isInCateogry(Category.LIVELOCAL)) {
							channel.resetCategory();
						}
						startItem = channel;
						if (startItem != null) {
							playList = LiveChannelManager.getInstance().getPlayList(channel);
						}
					}
					else if (!Utility.stringIsEmpty(params.get("playListId"))) {
						// The list is fetched on a background thread and the method returns at
						// once without resuming the current player; the result is handled on the
						// UI thread, and a request error changes nothing.
						final int playListId = Utility.parseInt(params.get("playListId"));
						Utility.runInBackground(new Runnable() {
							@Override
							public void run() {
								WebDataApi.requestWebVideoPlayList(AppSettings.buildPlaylistIdsUrl(new Integer[] {playListId}), new AsyncRequest() {
									@Override
									public void RequestComplete(Object sender, final Object result) {
										if (viewCreater != null) {

											Utility.runInUIThread(new Runnable() {
												@Override
												public void run() {
													if (result != null && result instanceof WebVideoPlayList) {
														WebVideoPlayList webPlayList = (WebVideoPlayList) result;
														if (forceDecode) {
															webPlayList.setDecodeType(1);
														}
														ViewCreaterUtils.play(viewCreater, webPlayList.getStartItem(), webPlayList, fullScreenIfPlaying, playListStyle);
													}
													else {
														// play returns false right away for a null list, so
														// a result of another type leaves the player as it
														// is.
														ViewCreaterUtils.play(viewCreater, null, null, fullScreenIfPlaying, playListStyle);
													}
												}
											});
											
										}
									}
									
									@Override
									public void RequestError(Object sender, int code, String msg) {
									}
								}, playListId);
							}
						});
						return false;
					}
					// A true result means the player was started, re-parented, switched or
					// resumed, so the resume below must be skipped.
					if (play(viewCreater, startItem, playList, fullScreenIfPlaying, playListStyle)) {
						return false;
					}
				}
				// nothing new to play: resume the existing player
				PlayerViewCreater playerCreaterView = (PlayerViewCreater) viewCreaterContext.getPlayerCreaterView();
				if (playerCreaterView != null) {
					playerCreaterView.play();
				}
			}
		}
		return false;
    }
    
    /**
     * Returns false only when viewCreater or playList is null. Otherwise one of three actions
     * runs: a new start item (or the same item on a manual player parented by another creator)
     * plays the list; a playing, non-full-screen player with the flag set goes full screen; any
     * other case resumes.
     */
    private static boolean play(ViewCreater viewCreater, PlayItem startItem, PlayListProvider playList, boolean fullScreenIfPlaying, int playListStyle) {
        if (viewCreater != null && playList != null) {
            PlayerViewCreater playerCreaterView = (PlayerViewCreater) viewCreater.getViewCreaterContext().getPlayerCreaterView();
            if (playerCreaterView == null) {
                // With no player in the context, a new one is built with the calling creator as
                // its parent and initialised with null.
                playerCreaterView = new PlayerViewCreater(viewCreater.getContext(), viewCreater.getViewCreaterContext(), viewCreater);
                playerCreaterView.init(null);
            }
            if (playList.getStartItem() != null && (!playList.getStartItem().equals(playerCreaterView.getStartItem())
            		|| (playList.getStartItem().equals(playerCreaterView.getStartItem()) && playerCreaterView.isManual() && playerCreaterView.getParent() != null && playerCreaterView.getParent() != viewCreater))
            		) {
            	// A manual player is detached and added under the calling creator with
            	// match-parent size before it plays, so it shows inside that creator.
            	if (playerCreaterView.isManual()) {
            		playerCreaterView.removeFromParent();
            		viewCreater.addChild(playerCreaterView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            	}
                playerCreaterView.play(playList);
                // The style is applied after play(playList) has loaded the new list.
                playerCreaterView.setPlayListStyle(playListStyle);
            }
            else if (!playerCreaterView.isPause() && fullScreenIfPlaying && !playerCreaterView.isFullScreen()) {
                playerCreaterView.switchPlayerView(true);
            }
            else {
                playerCreaterView.play();
            }
            return true;
        }
        return false;
    }
	
	private static boolean playerPause(ViewCreater viewCreater) {
		if (viewCreater != null) {
			ViewCreaterContext viewCreaterContext = viewCreater.getViewCreaterContext();
			if (viewCreaterContext != null) {
				PlayerViewCreater playerCreaterView = (PlayerViewCreater) viewCreaterContext.getPlayerCreaterView();
				if (playerCreaterView != null) {
					playerCreaterView.pause();
				}
			}
		}
		return false;
	}
	
	private static boolean playerFinish(ViewCreater viewCreater) {
		if (viewCreater != null) {
			ViewCreaterContext viewCreaterContext = viewCreater.getViewCreaterContext();
			if (viewCreaterContext != null) {
				PlayerViewCreater playerCreaterView = (PlayerViewCreater) viewCreaterContext.getPlayerCreaterView();
				if (playerCreaterView != null) {
					playerCreaterView.finish();
				}
			}
		}
		return false;
	}
	
	/**
	 * true switches the player to full screen; playerOverlay below passes false for the overlay
	 * view.
	 */
	private static boolean playerFullScreen(ViewCreater viewCreater) {
		if (viewCreater != null) {
			ViewCreaterContext viewCreaterContext = viewCreater.getViewCreaterContext();
			if (viewCreaterContext != null) {
				PlayerViewCreater playerCreaterView = (PlayerViewCreater) viewCreaterContext.getPlayerCreaterView();
				if (playerCreaterView != null) {
					playerCreaterView.switchPlayerView(true);
				}
			}
		}
		return false;
	}
	
	private static boolean playerOverlay(ViewCreater viewCreater) {
		if (viewCreater != null) {
			ViewCreaterContext viewCreaterContext = viewCreater.getViewCreaterContext();
			if (viewCreaterContext != null) {
				PlayerViewCreater playerCreaterView = (PlayerViewCreater) viewCreaterContext.getPlayerCreaterView();
				if (playerCreaterView != null) {
					playerCreaterView.switchPlayerView(false);
				}
			}
		}
		return false;
	}
	
	/**
	 * Sends the query to StatHelper under METRO, with the context's body id and this creator's id
	 * as URL-encoded bodyid and tileid values.
	 */
	private static Object log(ViewCreater viewCreater, String query) {
		ViewCreaterContext viewCreaterContext = viewCreater == null ? null : viewCreater.getViewCreaterContext();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bodyid", Utility.encode(viewCreaterContext == null ? null : viewCreaterContext.getBodyId()));
		params.put("tileid", Utility.encode(viewCreater.getId()));
		StatHelper.source(StatHelper.METRO, query, params);
		return null;
	}
	
	private static Object goTo(ViewCreater viewCreater, String query) {
		// The query string is parsed as a scheme URI and routed from the creator's context.
		SchemeRouter.dispatch(viewCreater.getContext(), new SchemeUri(query));
		return false;
	}
	
	/**
	 * Clicks the creator's own view, or the activity view named by the viewId parameter, but only
	 * once it sits under the activity's content view. Otherwise it reposts itself after 1000 ms
	 * with the count raised by one, so attempts run at about 0, 1, 2, 3 and 4 seconds before it
	 * stops silently. It also stops when the context is not a live MRBaseActivity.
	 */
	private static Object click(final ViewCreater viewCreater, final String query, final int retryCount) {
		if (viewCreater != null && viewCreater.getView() != null && retryCount <= 5) {
			Context context = viewCreater.getContext();
			Map<String, String> params = ScriptExecuter.getParamsMap(query);
			if (context != null && context instanceof MRBaseActivity && !((MRBaseActivity) context).isActivityDestroyed()) {
				ViewGroup contentView = (ViewGroup) ((MRBaseActivity) context).findViewById(android.R.id.content);
				View target = viewCreater.getView();
				if (params != null && params.containsKey("viewId") && !Utility.stringIsEmpty(params.get("viewId"))) {
					// A name that resolves to no view leaves target null, which leads to a retry
					// instead of a click.
					int viewId = ViewCreaterHelper.getIdByIdName(params.get("viewId"));
					target = ((MRBaseActivity) context).findViewById(viewId);
				}
				if (contentView != null && target != null && AppHelper.isDescendantOf(contentView, target)) {
					target.performClick();
				}
				else {
					// target not attached yet: retry a second later
					Utility.postInUIThread(new Runnable() {

						@Override
						public void run() {
							ViewCreaterUtils.click(viewCreater, query, retryCount + 1);
						}
					}, 1000);
				}
			}
		}
		return null;
	}
}
