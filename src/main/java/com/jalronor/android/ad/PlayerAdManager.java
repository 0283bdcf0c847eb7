/*
 * Shows timed overlay ads over a video player. The constructor finds the activity's content frame
 * and subscribes to player progress notifications, and loadAd fetches a schedule that maps
 * playback seconds to ads for the current item. Each progress notification looks up an ad near the
 * current second, downloads its resources off the UI thread, then shows a tip overlay whose images
 * rotate until a hide timer calls finishAd. Keys or clicks on the tip can open a full-screen
 * detail view that pauses the player. State such as currentAd, tipView, okView, schedule and
 * lastKeyTime is shared between UI-thread and background runnables, and released turns loadAd,
 * reset, onKeyEvent and progress handling into no-ops.
 */
package com.jalronor.android.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.extend.ad.AdAction;
import com.belnovio.android.extend.ad.AdImageResource;
import com.belnovio.android.extend.ad.AdItem;
import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.extend.ad.AdResource;
import com.belnovio.android.extend.ad.AdTaobaoDataAction;
import com.belnovio.android.extend.ad.AdTaobaoImageAction;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.AppLogger;
import com.jalronor.android.R;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.view.player.PlayerManager;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlayerAdManager implements MRObserver {

	/**
	 * Index into currentAd.resources of the image being shown; -1 until showResource first runs,
	 * and rotateRunnable reads it to count showings.
	 */
	private int resourceIndex = -1;
	Context context = null;
	FrameLayout container = null;
	private boolean released = false;
	private boolean requested = false;
	/**
	 * Boxed so the same object can be passed as the request tag and compared by identity in
	 * RequestComplete; reset replaces it, so a response still in flight no longer matches.
	 */
	private Long requestTime = 0l;

	private AdSchedule schedule;
	AdItem currentAd;
	TaobaoTipView tipView;
	TaobaoOkView okView;
	/**
	 * Set on every key event; a new ad is neither started nor displayed within 10 seconds of the
	 * last key.
	 */
	long lastKeyTime = 0;

	/**
	 * Together with lastShownTime this keeps the same ad from being restarted within 15 seconds of
	 * its last start.
	 */
	private AdItem lastShownAd = null;
	private long lastShownTime = 0;

	/**
	 * If the context is not an Activity or has no content frame, the manager releases itself at
	 * once, so it never observes progress and every later call does nothing.
	 */
	public PlayerAdManager(Context context) {
		this.context = context;
		if (this.context instanceof Activity)
			container = (FrameLayout) ((Activity) this.context).findViewById(android.R.id.content);
		if (container == null)
			release();
		else
			ObserverManager.getInstance().addObserver("notify_player_progress_changed", this);
	}

	/**
	 * One request per load cycle: requested is set before the null-item check, so even a call
	 * without an item blocks further requests until reset. Item types other than the three handled
	 * leave urlData empty and send nothing.
	 */
	public void loadAd(PlayerManager playerMgr) {
		if (released || requested)
			return;
		requested = true;
		requestTime = System.currentTimeMillis();
		PlayItem item = playerMgr.getCurrentItem();
		if (item == null)
			return;
		String url = null, urlData = "";
		if (item instanceof LiveChannel) {
			LiveChannel channel = (LiveChannel) item;
			urlData = String.format("st=live&cid=%s", channel.channelId);
		} else if (item instanceof WebVideoPlayItem && ((WebVideoPlayItem) item).getWebVideoId() > 0) {
			WebVideoPlayItem webvItem = (WebVideoPlayItem) item;
			urlData = String.format("st=vod&vid=%d&eid=%d", webvItem.getWebVideoId(), webvItem.getEpisodeId());
		} else if (playerMgr.isVodPlayList()) {
			WebVideoPlayList webvPL = (WebVideoPlayList) playerMgr.getPlayList();
			PlayList pl = webvPL.getPlayList(webvPL.getIndex());
			// A playlist with no entry at its current index sends itemid=0.
			urlData = String.format("st=vodpl&plid=%d&itemid=%d", webvPL.getId(), pl == null ? 0 : pl.getId());
		}
		if (!Utility.stringIsEmpty(urlData)) {
			urlData = String.format("http://%s/getad.aspx?p=%s&%s&%s", AppSettings.getAdDomain(), AdPosition.PPos.name().toLowerCase(), urlData, AppSettings.getArguments());
			// The assembled URL goes through the data plugin, and its result is the URL that is
			// logged and requested.
			url = DataPluginHelper.handleStringData(10000, urlData);

			Utility.LogD("MoliAdLog", "request " + url);
			TvAppContext.getInstance().sendStatEvent(context, "play", "taobaoAdReady", new String[] {"url"}, new Object[] {url});
			final String _url = url;
			// The request is tagged with requestTime. Errors are ignored, so schedule stays null
			// and no ad appears until reset and a new loadAd.
			WebDataApi.requestString(url, new AsyncRequest() {

				@Override
				public void RequestError(Object requestInfo, int errorCode, String msg) {
				}

				@Override
				public void RequestComplete(Object requestInfo, Object responseInfo) {
					// responses of an earlier request carry another requestTime and are ignored
					if (requestInfo == requestTime && responseInfo != null && responseInfo instanceof String &&
							schedule == null && requested) {
						// The parsed response is filtered by the data plugin, with the request
						// URL, before its code is read.
						JSONObject json = DataPluginHelper.handleJSONObjectData(DataPluginHelper.TYPE_DATAHANDLER_FILTER_DATA_AD, JsonUtil.getJsonObject((String)responseInfo), _url);
						int code = JsonUtil.getJsonInt(json, "code", -1);
						// Only a code of 0 goes on to parse the ads array; other codes, including a
						// missing code read as -1, leave schedule null.
						if (code != 0)
							return;
						JSONArray array = JsonUtil.getJsonArray(json, "ads");
						// An empty or missing ads array leaves schedule null, the same as no ads.
						if (array != null && array.length() > 0) {
							schedule = new AdSchedule(array);
						}
					}
				}
				
			}, requestTime);
		}
	}

	/**
	 * Returns to the state before loadAd, so the next loadAd sends a fresh request and any pending
	 * response is dropped by the requestTime check.
	 */
	public void reset() {
		if (released)
			return;
		finishAd();
		requestTime = 0l;
		schedule = null;
		requested = false;
		lastShownAd = null;
		lastShownTime = 0;
	}
	
	/**
	 * Cancels both timers before removing views so a pending rotate or hide cannot act on a
	 * finished ad. Duration is reported only if the tip was displayed (startTime > 0); for example
	 * startTime 1000 and now 31000 appends duration=30000 to logUrl.
	 */
	public void finishAd() {
		Utility.getMainHandler().removeCallbacks(hideRunnable);
		Utility.getMainHandler().removeCallbacks(rotateRunnable);
		if (tipView != null) {
			tipView.hide();
			tipView = null;
		}
		if (okView != null) {
			okView.hide();
			okView = null;
		}
		if (currentAd != null) {
			Utility.LogD("MoliAdLog", "onAdCompleted: " + currentAd.adid);
			if (currentAd.startTime > 0) {
				currentAd.endTime = System.currentTimeMillis();
				TvAppContext.getInstance().sendStatEvent(context, "play", "taobaoAdEnd", new String[] {"log", "duration"}, new Object[] {currentAd.logUrl, currentAd.endTime - currentAd.startTime});
				AppLogger.sendAdLog(Utility.appendUrlQuery(currentAd.logUrl, "duration=" + String.valueOf(currentAd.endTime - currentAd.startTime)));
			}
			currentAd = null;
		}
	}

	/**
	 * Returns true when the key is consumed. Both DOWN and UP events of handled keys are consumed,
	 * but actions run only on UP, so a key is acted on once.
	 */
	public boolean onKeyEvent(KeyEvent event) {
		if (released)
			return false;
		boolean processed = false;
		lastKeyTime = System.currentTimeMillis();
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		// Tip mode applies only while the tip is attached and the ad has an okAction; otherwise
		// keys fall through to the detail-view branch or are left unconsumed.
		if (tipView != null && tipView.isShown() && currentAd != null && currentAd.okAction != null) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				processed = true;
				if (action == KeyEvent.ACTION_UP) {
					Utility.getMainHandler().removeCallbacks(hideRunnable);
					Utility.getMainHandler().removeCallbacks(rotateRunnable);
					tipView.hide();
					tipView = null;
					// Taobao actions open the detail view (once, guarded by okView == null) before
					// running; other action types just run.
					if (currentAd.okAction instanceof AdTaobaoImageAction || currentAd.okAction instanceof AdTaobaoDataAction) {
						if (okView == null) {
							okView = new TaobaoOkView(context, currentAd.okAction);
							okView.show(container);
							currentAd.okAction.run();
						}
					} else
						currentAd.okAction.run();
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				if (action == KeyEvent.ACTION_UP)
					finishAd();
				processed = true;
				break;
			}
		} else if (okView != null && okView.isShown()) {
			processed = true;
			AdAction adAction = null;
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (action == KeyEvent.ACTION_UP) {
					adAction = okView.getAction();
					// ENTER runs the detail action's own okAction and ends the ad; without one the
					// key is consumed with no effect.
					if (adAction.okAction != null) {
						adAction.okAction.run();
						finishAd();
					}
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				if (action == KeyEvent.ACTION_UP)
					finishAd();
				break;
			}
		}
		return processed;
	}
	
	/**
	 * Permanent: removing the observer first stops new progress callbacks, and finishAd removes
	 * views and resumes the player if the detail view was up.
	 */
	public void release() {
		ObserverManager.getInstance().removeObserver(this);
		finishAd();
		schedule = null;
		context = null;
		container = null;
		released = true;
	}

	/**
	 * Counts one showing of the resource whose duration just ended, then advances to the next one,
	 * wrapping in showResource.
	 */
	private Runnable rotateRunnable = new Runnable() {

		@Override
		public void run() {
			AdResource resource = null;
			if (resourceIndex >= 0 && currentAd != null && resourceIndex < currentAd.resources.size())
				resource = currentAd.resources.get(resourceIndex);
			if (resource != null)
				resource.showTimes++;
			if (currentAd != null) {
				Utility.LogD("MoliAdLog", "showNext: " + currentAd.adid);
				showResource(resourceIndex + 1);
			}
		}
		
	};

	Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			finishAd();
		}
		
	};

	/**
	 * Index is normalized: negative becomes 0 and values past the end wrap by modulo, so with 3
	 * resources index 3 shows 0 and 4 shows 1. The next rotation is scheduled only for an image
	 * whose file exists, so a missing file or a non-image resource stops rotation until the hide
	 * timer.
	 */
	private void showResource(int index) {
		Utility.getMainHandler().removeCallbacks(rotateRunnable);
		if (currentAd == null || currentAd.resources.size() == 0 || context == null)
			return;
		resourceIndex = index;
		if (resourceIndex < 0)
			resourceIndex = 0;
		if (resourceIndex >= currentAd.resources.size())
			resourceIndex %= currentAd.resources.size();
		AdResource resource = currentAd.resources.get(resourceIndex);
		if (resource instanceof AdImageResource) {
			AdImageResource imageRes = (AdImageResource)resource;
			if (Utility.isFileExists(imageRes.localPath)) {
				Utility.LogD("MoliAdLog", "show: " + currentAd.adid + " index: " + index);
				if (tipView != null)
					tipView.setImagePath(imageRes.localPath);
				Utility.getMainHandler().postDelayed(rotateRunnable, imageRes.duration);
			}
		}
	}

	@Override
	public void notify(String nKey, Object oObject, Object userData) {
		// userData carries playback progress in milliseconds; the work is posted to the UI thread
		// where the shared view state is changed.
		if ("notify_player_progress_changed".equals(nKey) && userData != null && userData instanceof Integer) {
			final int progress = (Integer)userData;
			Utility.postInUIThread(new Runnable() {

				@Override
				public void run() {
					if (released || schedule == null || !requested)
						return;
					// Progress 125400 ms becomes second 125, so findAd checks seconds 115 through
					// 127.
					final AdItem newAd = schedule.findAd(progress / 1000);
					if (newAd == null || newAd == currentAd || ((newAd == lastShownAd && System.currentTimeMillis() - lastShownTime <= 15000l)) ||
							System.currentTimeMillis() - lastKeyTime <= 10000l)
						return;
					// Finishing first reports the previous ad's duration and removes its views
					// before currentAd is replaced.
					finishAd();
					currentAd = newAd;
					lastShownAd = currentAd;
					lastShownTime = System.currentTimeMillis();
					Utility.LogD("MoliAdLog", "getAd: " + currentAd.adid);
					Utility.runInBackgroundAsync(new Runnable() {
						
						@Override
						public void run() {
							// currentAd is read again after the thread switch and after the
							// download, because a hide timer, key or newer progress may have
							// finished or replaced it meanwhile.
							if (currentAd == null)
								return;
							currentAd.downloadRes();
							// The key-time check is repeated because the download can take long
							// enough for the user to press a key.
							if (currentAd == null || !currentAd.isResReady() || System.currentTimeMillis() - lastKeyTime <= 10000l)
								return;
							Utility.runInUIThread(new Runnable() {
								
								@Override
								public void run() {
									// The tipView check prevents a second overlay; context and
									// container are null after release.
									if (tipView != null || currentAd == null || currentAd.resources.size() == 0 || context == null || container == null)
										return;
									Utility.LogD("MoliAdLog", "show: " + currentAd.adid);
									tipView = new TaobaoTipView(context);
									tipView.show(container, currentAd);
									// startTime marks the ad as displayed, which finishAd needs
									// before it reports a duration.
									currentAd.startTime = System.currentTimeMillis();
									tipView.setClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Touch path for the tip: Taobao click actions open
											// the detail view, whose own click runs the nested
											// clickAction and ends the ad.
											if (currentAd != null && currentAd.clickAction != null) {
												if (currentAd.clickAction instanceof AdTaobaoImageAction || currentAd.clickAction instanceof AdTaobaoDataAction) {
													if (okView == null) {
														okView = new TaobaoOkView(context, currentAd.clickAction);
														okView.show(container);
														if (currentAd.clickAction != null && currentAd.clickAction.clickAction != null) {
															okView.setClickListener(new View.OnClickListener() {

																@Override
																public void onClick(View v) {
																	if (okView != null) {
																		AdAction adAction = okView.getAction();
																		if (adAction.clickAction != null) {
																			adAction.clickAction.run();
																			finishAd();
																		}
																	}
																}
															
															});
														}
														currentAd.clickAction.run();
													}
												} else
													currentAd.clickAction.run();
											}
										}
										
									});
									// The hide timer ends the whole ad after its duration,
									// independent of image rotation.
									Utility.getMainHandler().postDelayed(hideRunnable, currentAd.getDuration());
									showResource(0);
								}
							});
						}
					});
				}
			}, 0);
		}
	}

	/**
	 * Maps playback seconds to ads; entries with a missing or negative pos, or an ad without
	 * resources, are skipped, and a repeated pos keeps the last entry because SparseArray.put
	 * replaces.
	 */
	private final class AdSchedule {
		private SparseArray<AdItem> ads;
		
		public AdSchedule(JSONArray array) {
			ads = new SparseArray<AdItem>();
			if (array == null || array.length() == 0)
				return;
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = JsonUtil.getJsonObject(array, i);
				if (json == null)
					continue;
				int pos = JsonUtil.getJsonInt(json, "pos", -1);
				if (pos < 0)
					continue;
				AdItem item = new AdItem(JsonUtil.getJsonObject(json, "ad"));
				if (item.resources.size() > 0)
					ads.put(pos, item);
			}
		}

		// first ad scheduled from 10 seconds before to 2 seconds after the given position
		public AdItem findAd(int progress) {
			AdItem item;
			// Scanning upward returns the earliest position in the window: with ads at 118 and 126
			// and progress 120, seconds 110 to 122 are checked and 118 is returned.
			for (int i = progress - 10; i <= progress + 2; i++) {
				item = ads.get(i);
				if (item != null)
					return item;
			}
			return null;
		}
	}

	private final class TaobaoTipView {
		/**
		 * Tracks whether show attached the view, not the View's visibility; onKeyEvent relies on
		 * it.
		 */
		private boolean shown = false;
		private View view;
		private TextView tipText;
		private ImageView tipImage;

		public TaobaoTipView(Context context) {
			view = LayoutInflater.from(context).inflate(R.layout.ad_taobao_layout, null);
			tipText = (TextView)view.findViewById(R.id.TipTextView);
			tipImage = (ImageView)view.findViewById(R.id.TipImageView);
			// The hint text tells TV users to press OK and others to click.
			tipText.setText(Utility.isTV() ? R.string.ad_taobao_tip_ok : R.string.ad_taobao_tip_click);
		}
		
		public void setImagePath(String imagePath) {
			if (tipImage != null)
				tipImage.setImageURI(Uri.parse(imagePath));
		}

		public void setClickListener(View.OnClickListener listener) {
			if (view != null)
				view.setOnClickListener(listener);
		}

		/**
		 * Image size and margins come from the ad's values scaled by screen width, and placement
		 * from its gravity; the view wraps its content.
		 */
		public void show(FrameLayout container, AdItem item) {
			if (view == null || tipImage == null)
				return;
			ViewGroup.LayoutParams params = tipImage.getLayoutParams();
			params.width = AppHelper.scaleByWidth(item.width);
			params.height = AppHelper.scaleByWidth(item.height);
			tipImage.setLayoutParams(params);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = item.gravity;
			lp.leftMargin = AppHelper.scaleByWidth(item.left);
			lp.topMargin = AppHelper.scaleByWidth(item.top);
			lp.rightMargin = AppHelper.scaleByWidth(item.right);
			lp.bottomMargin = AppHelper.scaleByWidth(item.bottom);
			container.addView(view, lp);
			shown = true;
		}
		
		/**
		 * Detaches only if attached, so repeated calls just clear the flag.
		 */
		public void hide() {
			if (view != null) {
				FrameLayout parent = (FrameLayout) view.getParent();
				if (parent != null)
					parent.removeView(view);
			}
			shown = false;
		}
		
		public boolean isShown() {
			return shown;
		}
	}

	/**
	 * Full-screen detail view whose layout depends on the action type; any other type leaves view
	 * null, so show does nothing and shown stays false.
	 */
	final class TaobaoOkView {
		private View view;
		private ImageView imageView;
		private ImageView qrView;
		private TextView priceView;
		private TextView originalPriceView;
		private TextView titleView;
		private boolean shown = false;
		private AdAction action;
		
		public TaobaoOkView(Context context, AdAction action) {
			this.action = action;
			if (action instanceof AdTaobaoImageAction) {
				view = LayoutInflater.from(context).inflate(R.layout.ad_taobao_ok_layout, null);
				imageView = (ImageView)view.findViewById(R.id.TaobaoImageView);
			} else if (action instanceof AdTaobaoDataAction) {
				view = LayoutInflater.from(context).inflate(R.layout.ad_taobaodata_ok_layout, null);
				imageView = (ImageView)view.findViewById(R.id.TaobaoImageView);
				qrView = (ImageView)view.findViewById(R.id.QRImageView);
				priceView = (TextView)view.findViewById(R.id.Price1TextView);
				originalPriceView = (TextView)view.findViewById(R.id.Price2TextView);
				titleView = (TextView)view.findViewById(R.id.TitleTextView);
			}
		}
		
		public void setClickListener(View.OnClickListener listener) {
			if (view != null)
				view.setOnClickListener(listener);
		}

		/**
		 * Fills the container and pauses the player; hide resumes it. An early return leaves shown
		 * false, so keys are not routed here.
		 */
		public void show(FrameLayout container) {
			if (view == null || imageView == null || action == null)
				return;
			FrameLayout.LayoutParams pLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			container.addView(view, pLP);
			if (action instanceof AdTaobaoImageAction) {
				Bitmap bitmap = Utility.getBitmap(((AdTaobaoImageAction)action).localPath);
				if (bitmap != null) {
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
					params.width = AppHelper.scaleByWidth(bitmap.getWidth());
					params.height = AppHelper.scaleByWidth(bitmap.getHeight());
					imageView.setLayoutParams(params);
					imageView.setImageBitmap(bitmap);
				}
			} else if (action instanceof AdTaobaoDataAction) {
				imageView.setImageURI(Uri.parse(((AdTaobaoDataAction)action).localPath));
				priceView.setText(String.valueOf(((AdTaobaoDataAction)action).price));
				// The original price is shown after a prefix taken from a string resource.
				originalPriceView.setText(Utility.getContext().getString(R.string.ad_taobao_price) + ((AdTaobaoDataAction)action).originalPrice);
				titleView.setText(((AdTaobaoDataAction)action).title);
				// A QR code for qrUrl is generated at the dp_200 dimension size.
				Bitmap bitmap = AppHelper.createQrCode(((AdTaobaoDataAction)action).qrUrl, Utility.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_200));
				if (bitmap != null)
					qrView.setImageBitmap(bitmap);
			}
			if (PlayerManager.getInstance() != null && !PlayerManager.getInstance().isReleased())
				PlayerManager.getInstance().pause(true);
			shown = true;
		}
		
		public void hide() {
			if (view != null) {
				FrameLayout parent = (FrameLayout) view.getParent();
				if (parent != null)
					parent.removeView(view);
			}
			// Resumes the player that show paused, whenever a live player instance exists.
			if (PlayerManager.getInstance() != null && !PlayerManager.getInstance().isReleased())
				PlayerManager.getInstance().resume();
			shown = false;
		}
		
		public boolean isShown() {
			return shown;
		}
		
		public AdAction getAction() {
			return action;
		}
	}
}
