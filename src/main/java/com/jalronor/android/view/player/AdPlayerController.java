/*
 * Plays a list of video and image ad resources in order over a player view, calling back onNoAd
 * and releasing itself once the list runs out or no usable ad is found. loadAd gets the AdItem in
 * one of three ways: JSON from an AdUrlProvider, an HTTP request built from device details, or an
 * item already set through setAdItem. A background pass then downloads the image files and starts
 * playback on the UI thread. A ProgressMonitor thread polls the position every 500 ms, records how
 * long each resource was shown, updates the remaining time and moves to the next resource. Posted
 * timeouts, player events and errors also advance or retry the current index, and every background
 * step checks released first.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnovio.android.common.BuildType;
import com.belnovio.android.extend.ad.AdImageResource;
import com.belnovio.android.extend.ad.AdItem;
import com.belnovio.android.extend.ad.AdResource;
import com.belnovio.android.extend.ad.AdVideoResource;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.net.util.Reachability;
import com.belnovio.android.player.Anchor3JNILib;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.DirectPlayer;
import com.belnovio.android.player.NativePlayer;
import com.belnovio.android.player.OnPlayerEventListener;
import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.util.ImageUtil;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppLogger;
import com.jalronor.android.R;
import com.jalronor.android.ad.AdItemParser;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;

import java.net.InetAddress;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Event listener for the player it creates; index, elapsedTime, imageStartTime and adItem are
 * shared between the UI thread, background runnables and the ProgressMonitor thread.
 */
public final class AdPlayerController implements OnPlayerEventListener {
	/**
	 * Created once an AdItem is available, then stopped and nulled in release.
	 */
	private ProgressMonitor progressMonitor;
	private BasePlayer player = null;
	private AdCallback callback = null;
	AdItem adItem = null;
	private PlayerView playerView = null;
	private ImageView imageView;
	private Context context = null;
	/**
	 * Set as the last step of release; background runnables and posted callbacks check it before
	 * touching state.
	 */
	boolean released = false;
	/**
	 * Position of the current resource in adItem.resources; -1 before playback so the first
	 * playResource(0) counts as a new index.
	 */
	int index = -1;
	/**
	 * Set on a network disconnect from a native player and consumed by the next reconnect event.
	 */
	private boolean reconnecting = false;
	/**
	 * Last polled position in ms of the current resource, passed as the seek position when the
	 * same index is played again.
	 */
	private int elapsedTime = 0;
	private AdPlayerUI adView;
	/**
	 * Compared with the PlayerConst video modes in updateVideoLayout; no method here changes it.
	 */
	private int aspectMode = 2;
	/**
	 * True only on the remote-request path of loadAd; release then reports the ids of the
	 * resources that were shown.
	 */
	private boolean fetchingRemote = false;
	private AdUrlProvider adUrlProvider;
	/**
	 * Controller-level pause flag, separate from ProgressMonitor's own paused flag; both must be
	 * cleared before the monitor counts progress.
	 */
	boolean paused = false;
	/**
	 * Wall-clock ms when the current image appeared, or 0 when no image is counting; the monitor
	 * derives image progress from it.
	 */
	long imageStartTime = 0;
	/**
	 * Index of the last resource retried after a player error, so a second error on it skips ahead
	 * instead of retrying again.
	 */
	private int errorRetryIndex = -1;

	/**
	 * With no provider, loadAd takes the remote-request path.
	 */
	public AdPlayerController(Context context, PlayerView playerView, AdCallback callback) {
		this(context, playerView, callback, null);
	}

	/**
	 * playerView must already sit in a ViewGroup, because the ad overlay is added to that parent
	 * at full size.
	 */
	public AdPlayerController(Context context, PlayerView playerView, AdCallback callback, AdUrlProvider adUrlProvider) {
		this.context = context;
		this.playerView = playerView;
		this.adUrlProvider = adUrlProvider;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		this.adView = (AdPlayerUI)inflater.inflate(R.layout.ad_player_video_layout, null);
		((ViewGroup)this.playerView.getParent()).addView(
				this.adView, 
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.callback = callback;
		this.adView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After release adItem is null, so clicks are ignored.
				if(adItem != null) {
					adItem.onClick(index);
				}
			}
		});
	}

	/**
	 * Setting an item before loadAd makes loadAd skip fetching and play it directly.
	 */
	public void setAdItem(AdItem adItem) {
		this.adItem = adItem;
	}

	/**
	 * Chooses the source by state: provider JSON when no item and a provider exist, a remote
	 * request when neither exists, otherwise the current item.
	 */
	public void loadAd() {
		if(adItem == null && adUrlProvider != null) {
			Utility.runInBackground(new Runnable() {
				@Override
				public void run() {
					// The runnable may start after release, in which case nothing is fetched.
					if(isReleased()) {
						return;
					}
					String adsJson = adUrlProvider.getAdUrl();
					JSONObject json = JsonUtil.getJsonObject(adsJson);
					if(json != null) {
						AdItem adItem = new AdItem(json);
						if(adItem.resources.size() > 0) {
							// Non-video, non-image resources are collected first and removed
							// afterwards, since removing inside the for-each loop would throw
							// ConcurrentModificationException.
							ArrayList<AdResource>	noUseResources = new ArrayList<AdResource>();
							for(AdResource res : adItem.resources) {
								if(!(res instanceof AdVideoResource) && !(res instanceof AdImageResource)) {
									noUseResources.add(res);
								}
							}
							for(AdResource res : noUseResources) {
								adItem.resources.remove(res);
							}
							// The item is adopted only if a playable resource is left; otherwise
							// adItem stays null and the later startPlayback ends in onNoAd.
							if(adItem.resources.size() > 0) {
								AdPlayerController.this.adItem = adItem;
							}
						}
					}
					// Guarded so repeated loads never start a second monitor thread.
					if(!released && AdPlayerController.this.adItem != null && progressMonitor == null) {
						progressMonitor = new ProgressMonitor();
						progressMonitor.start();
					}
					downloadImages();
				}
			});
		}
		else if(adItem == null) {
			fetchingRemote = true;
			Utility.runInBackground(new Runnable() {
				
				
				@Override
				public void run() {
					if(isReleased()) {
						return;
					}
					String url;
					// Non-official builds use the test endpoint.
					if(AppSettings.getBuildType() != BuildType.Official) {
						url = "http://vtest.api.amgmedia.cn/prem.php";
					} else {
						url = "http://v.api.amgmedia.cn/prem.php";
					}
					StringBuilder requestBuffer = new StringBuilder();
					requestBuffer.append(url).append("?");
					String ip = null;
					InetAddress inet = Utility.getCurrentIp();
					ip = inet == null ? "" : inet.getHostAddress();
					String mcc = Utility.getIMSI();
					// A 15-character IMSI keeps its first five characters; any other length sends
					// an empty value.
					if(mcc.length() == 15 ) {
						mcc = mcc.substring(0, 5);
					} else {
						mcc = "";
					}
					String connStr = "";
					// Wi-Fi and Ethernet map directly; on mobile data GPRS, CDMA and EDGE give 2g,
					// LTE gives 4g and any other type gives 3g; other statuses send an empty
					// string.
					Reachability.NetworkStatus networkStatus = Reachability.getNetworkStatus();
					if(networkStatus == Reachability.NetworkStatus.WiFi) {
						connStr = "wifi";
					}
					else if(networkStatus == Reachability.NetworkStatus.Ethernet) {
						connStr = "ethernet";
					} else if(networkStatus == Reachability.NetworkStatus.WWAN) {
						int networkType = Utility.getWWANNetworkType();
						if(networkType == TelephonyManager.NETWORK_TYPE_GPRS || networkType == TelephonyManager.NETWORK_TYPE_CDMA || networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
							connStr = "2g";
						}
						else if(networkType == TelephonyManager.NETWORK_TYPE_LTE) {
							connStr = "4g";
						} else {
							connStr = "3g";
						}
					}
					String param = String.format("androidid=%s&ip=%s&placementid=%s&imei=%s&device=%s&os=%s&nm=%s&mpn=%s&edition=%s&pb=u",
							Utility.encode(Utility.getAndroidId()), 
							ip, 
							"YOUR_PLACEMENT_ID", 
							Utility.encode(Utility.getIMEI()), 
							Utility.encode(Build.MODEL), 
							Utility.encode(Build.VERSION.RELEASE), 
							connStr,
							mcc,
							Utility.getVersionName());
					requestBuffer.append(param);
					url = requestBuffer.toString();
					String adRes = HttpRequest.httpRequestString(url);
					// Skipped if an item was set or the controller was released while the request
					// ran; if parsing yields null, the later startPlayback reports onNoAd.
					if(AdPlayerController.this.adItem == null && !released) {
						AdPlayerController.this.adItem = AdItemParser.parseAdItem(adRes);
						if(progressMonitor == null) {
							progressMonitor = new ProgressMonitor();
							progressMonitor.start();
						}
						downloadImages();
					}
				}
				
			});
		} else {
			// With an item already loaded, an existing player is simply resumed; with an image on
			// screen (imageStartTime > 0) nothing is restarted.
			if(player != null) {
				startPlayer();
			}
			else if(imageStartTime <= 0) {
				if(progressMonitor == null) {
					progressMonitor = new ProgressMonitor();
					progressMonitor.start();
				}
				downloadImages();
			}
		}
	}
	
	/**
	 * Does nothing unless pause ran first; otherwise it unpauses the monitor and re-enters loadAd
	 * to restart the player or the playback.
	 */
	public void resume() {
		if(!paused) {
			return;
		}
		TvAppContext.getInstance().sendStatEvent(context, "play", "adResume");
		paused = false;
		if(progressMonitor != null) {
			progressMonitor.setPaused(false);
		}
		loadAd();
	}
	
	public void pause() {
		TvAppContext.getInstance().sendStatEvent(context, "play", "adPause");
		paused = true;
		if(player != null) {
			player.Pause();
		}
		if(progressMonitor != null) {
			progressMonitor.setPaused(true);
		}
	}
	
	/**
	 * Starts from the first resource with no decoder override.
	 */
	public void startPlayback() {
		playResource(0, -1);
	}

	/**
	 * Set when a video starts; handleMessage uses it to look up the file name for a media handle.
	 */
	private Anchor3JNILib anchorLib;
	
	/**
	 * decodeMode -1 means no override, 1 forces soft decoding and 2 forces hard decoding. Without
	 * an override, the resource's decodeType of 1 or 2 decides; otherwise the app default of 1
	 * selects hard. Example: default 1, decodeType 1, mode -1 gives soft; mode 2 gives hard
	 * whatever the resource says.
	 */
	private void playResource(int index, int decodeMode) {
		imageStartTime = 0;
		if(playerView != null) {
			playerView.removeCallbacks(timeoutRunnable);
			playerView.removeCallbacks(fallbackRunnable);
		}
		if(context != null) {
			// elapsedTime is reset only for a different index, so retrying the same resource seeks
			// back to where it stopped.
			if(this.index != index) {
				elapsedTime = 0;
				this.index = index;
			}
			// An index past the end means the list is finished or empty: the player is stopped,
			// onNoAd fires and the controller releases itself.
			if(adItem != null && this.index < adItem.resources.size()) {
				AdResource res = adItem.resources.get(this.index);
				if(res instanceof AdVideoResource || res instanceof AdImageResource) {
					if(res instanceof AdVideoResource) {
						AdVideoResource videoRes = (AdVideoResource)res;
						anchorLib = Anchor3JNILib.getInstance();
						boolean hardDecode = AppSettings.getDefaultDecode() == 1;
						if(decodeMode == 1) {
							hardDecode = false;
						}
						else if(decodeMode == 2) {
							hardDecode = true;
						}
						else if(videoRes.decodeType == 1) {
							hardDecode = false;
						} 
						else if(videoRes.decodeType == 2) {
							hardDecode = true;
						} 
						AppLogger.sendAdLogAsync(videoRes.logUrl, false);
						createPlayer(context, videoRes.videoUrl, "", elapsedTime, hardDecode);
						if(playerView != null) {
							playerView.removeCallbacks(timeoutRunnable);
							playerView.removeCallbacks(fallbackRunnable);
							// The 5 s timeout is cleared by the monitor once the position changes,
							// so a video that never reports progress is skipped. The fallback
							// fires 5 s after the declared duration, e.g. 20000 ms for a 15000 ms
							// ad.
							playerView.postDelayed(timeoutRunnable, 5000);
							playerView.postDelayed(fallbackRunnable, videoRes.duration + 5000);
						}
					}
					else if(res instanceof AdImageResource) {
						final AdImageResource imageRes = (AdImageResource)res;
						AppLogger.sendAdLogAsync(imageRes.logUrl, false);
						// Closes any running video before the image is shown.
						stopPlayer();
						boolean showSuccess = false;
						if(playerView != null) {
							try {
								Bitmap bitmap = ImageUtil.readBitmapFromLocal(imageRes.localPath);
								if(bitmap != null) {
									// The image view is created once and reused; it is removed
									// when the player creates its video view.
									if(imageView == null) {
										imageView = new ImageView(context);
										playerView.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
									}
									imageView.setImageBitmap(bitmap);
									imageStartTime = System.currentTimeMillis();
									if(progressMonitor != null) {
										progressMonitor.setPaused(false);
									}
									// After the image's duration, the controller advances only if
									// the same resource is still current, so a stale timer from an
									// earlier image cannot skip one; the full duration is recorded
									// as shown.
									imageView.postDelayed(new Runnable() {
										@Override
										public void run() {
											if(adItem == null || released || paused) {
												return;
											}
											imageStartTime = 0;
											AdResource res = adItem.getAdResource(AdPlayerController.this.index);
											if(res == imageRes) {
												adItem.setShowDuration(AdPlayerController.this.index, res.duration);
												playNext();
											}
										}
									}, imageRes.duration);
									showSuccess = true;
								}
							} catch(Throwable e) {
								e.printStackTrace();
							}
						}
						// An unreadable image or any exception while showing it moves straight to
						// the next resource.
						if(!showSuccess) {
							playNext();
						}
					}
				} 
				else {
					playNext();
				}
			} 
			else {
				if(!released) {
					stopPlayer();
					if(callback != null) {
						callback.onNoAd();
					}
					release();
				}
			}
		}
	}

	/**
	 * On a background thread, downloads each image resource in list order, stopping early on
	 * release. It then starts playback on the UI thread only if no player exists yet.
	 */
	private void downloadImages() {
		Utility.runInBackground(new Runnable() {
			@Override
			public void run()
			{
				if(!released)
				{
					if(adItem != null && adItem.resources != null) {
						for(AdResource res : adItem.resources) {
							if(!released) {
								if(res instanceof AdImageResource) {
									((AdImageResource)res).downloadRes();
								}
							} else {
								break;
							}
						}
					}
					if(!released) {
						Utility.runInUIThread(new Runnable() {
							@Override
							public void run() {
								if(player == null && !released) {
									startPlayback();
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Stops the player and the monitor before reporting, so no more progress is recorded. Remote
	 * items send a comma-joined list of the ids with a positive showDuration, e.g. "a,b"; if none
	 * were shown, a null URL is passed. Other items send their own logUrl. adView must still have
	 * a parent when this runs.
	 */
	public void release() {
		stopPlayer();
		if(progressMonitor != null) {
			progressMonitor.stopThread();
			progressMonitor = null;
		}
		if(fetchingRemote) {
			String url = null;
			if(adItem != null) {
				String s = null;
				for(AdResource res : adItem.resources) {
					if(res.showDuration > 0) {
						if(s == null) {
							s = res.id;
						} else {
							s += "," + res.id;
						}
					}
				}
				if(s != null) {
					StringBuilder sb = new StringBuilder();
					if(AppSettings.getBuildType() != BuildType.Official) {
						sb.append("http://vtest.api.amgmedia.cn/isprem.php");
					} else {
						sb.append("http://v.api.amgmedia.cn/isprem.php");
					}
					sb.append("?").append(String.format("androidid=%s&vids=%s&placementid=%s", 
							Utility.encode(Utility.getAndroidId()), 
							Utility.encode(s), 
							"YOUR_PLACEMENT_ID"));
					url = sb.toString();
				}
				
			}
			AppLogger.sendAdLogAsync(url, false);
		} else if(adItem != null) {
			AppLogger.sendAdLogAsync(adItem.logUrl, false);
		}
		callback = null;
		adUrlProvider = null;
		adItem = null;
		context = null;
		if(playerView != null) {
			if(imageView != null) {
				playerView.removeView(imageView);
				imageView = null;
			}
			playerView.removeCallbacks(timeoutRunnable);
			playerView.removeCallbacks(fallbackRunnable);
			playerView = null;
		}
		if(adView != null) {
			((ViewGroup)adView.getParent()).removeView(adView);
			adView = null;
		}
		anchorLib = null;
		released = true;
	}

	public boolean isReleased() {
		return released;
	}

	/**
	 * Posted 5 s after a video starts; the monitor cancels it on the first position change.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			playNext();
		}
	};

	/**
	 * Posted for the declared duration plus 5 s; it advances even if no end event arrives.
	 */
	private Runnable fallbackRunnable = new Runnable() {
		@Override
		public void run() {
			playNext();
		}
	};

	/**
	 * After release, calls are ignored, so late timers and events cannot restart playback.
	 */
	final void playNext() {
		if(!released) {
			playResource(index + 1, -1);
		}
	}

	/**
	 * Pauses the monitor and clears imageStartTime first, so the monitor does not read a closed
	 * player or keep counting an image.
	 */
	private void stopPlayer() {
		imageStartTime = 0;
		if(progressMonitor != null) {
			progressMonitor.setPaused(true);
		}
		try
		{
			if(player != null) {
				player.Close();
			}
			player = null;
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * Sleeps 500 ms before the first poll, then polls every 500 ms. While its own paused flag is
	 * set it checks every 10 ms without counting. Video progress comes from the player; image
	 * progress is wall-clock time since imageStartTime, with an unbounded duration.
	 */
	private final class ProgressMonitor extends Thread {
		private boolean running = true;
		private boolean paused = false;
		
		public void stopThread() {
			running = false;
		}
		
		public void setPaused(boolean paused) {
			this.paused = paused;
		}
		
		@Override
		public void run() {
			try
			{
				sleep(500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			int pos, duration;
			while(running)
			{
				if(paused) {
					try
					{
						sleep(10);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					continue;
				}
				try {
					if(adItem != null && !AdPlayerController.this.paused) {
						pos = -1;
						duration = 0;
						if(player != null) {
							pos = player.GetPos();
							duration = player.GetDuration();
						} else if(imageStartTime > 0) {
							pos = (int)(System.currentTimeMillis() - imageStartTime);
							duration = Integer.MAX_VALUE;
						}
						// Accepts positions from 0 up to one hour (3600000 ms) and only values
						// that differ from the last one, so a stalled player records nothing new.
						if(pos >=0 && pos <= 3600000 && elapsedTime != pos) {
							elapsedTime = pos;
							if(playerView != null) {
								playerView.removeCallbacks(timeoutRunnable);
							}
							adItem.setShowDuration(index, elapsedTime);
							AdResource adres = adItem.getAdResource(index);
							// Advances when no resource exists at index, or when the declared
							// duration has passed and the media runs more than 2 s longer.
							// Example: declared 15000, elapsed 15500, media 30000 advances; with
							// media 16000 it waits for the end event instead.
							if(adres == null || (adres.duration < elapsedTime && duration > adres.duration + 2000)) {
								Utility.postInUIThread(new Runnable() {
									@Override
									public void run() {
										playNext();
									}
								}, 0);
							}
							if(adView != null) {
								// Whole seconds by integer division, e.g. 14999 ms shows as 14.
								adView.setTimeRemain(adItem.getRemainDuration() / 1000);
							}
						}
					}
				} catch(Throwable t) {
					t.printStackTrace();
				}
				if(running) {
					try
					{
						sleep(500);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Called when there is no playable resource left, just before the controller releases itself.
	 */
	public interface AdCallback {
		void onNoAd();
	}
	/**
	 * loadAd parses the returned text as JSON describing an AdItem.
	 */
	public interface AdUrlProvider {
		String getAdUrl();
	}

	/**
	 * Closes any previous player first. A soft-decode request becomes hard while DirectPlayer
	 * reports it is stuck releasing. The monitor is unpaused once the player exists.
	 */
	private void createPlayer(Context context, String playUrl, String subPath, int seekPos, boolean hardDecode) {
		Utility.LogD("Trace", "PlayerManager createPlayer");
		stopPlayer();
		if(context != null) {
			player = BasePlayer.Create(context, 
					playUrl,
					subPath, 
					seekPos, 
					false,
					((!hardDecode && DirectPlayer.isStuckReleasing()) ? true : hardDecode),
					this,
					false,
					1,
					false,
					AppSettings.getTempPath(),
					false,
					null);
			if(progressMonitor != null) {
				progressMonitor.setPaused(false);
			}
		}
	}

	@Override
	public void onPlayerPlay(BasePlayer player, String path) {

	}

	@Override
	public void onPlayerClose() {
		if(playerView != null) {
			playerView.removeVideoView();
		}
	}

	/**
	 * Replaces any image with the video surface; Play is posted so it runs after this callback
	 * returns.
	 */
	@Override
	public void onCreateSurfaceView(final SurfaceView sv) {
		if(playerView != null) {
			if(imageView != null) {
				playerView.removeView(imageView);
				imageView = null;
			}
			playerView.setVideoView(sv);
		}
		Utility.postInUIThread(new Runnable() {
			
			@Override
			public void run() {
				startPlayer();
			}
		}, 0);
	}

	/**
	 * Same swap as onCreateSurfaceView, for player views that are not SurfaceViews.
	 */
	@Override
	public void onCreatePlayView(final View view) {
		if(playerView != null) {
			if(imageView != null) {
				playerView.removeView(imageView);
				imageView = null;
			}
			playerView.setVideoView(view);
		}
		Utility.postInUIThread(new Runnable() {
			
			@Override
			public void run() {
				startPlayer();
			}
		}, 0);
	}

	@Override
	public void onPlayerPause() {
	
	}

	@Override
	public void onSetVideoAspect(BasePlayer player) {
		updateVideoLayout();
	}
	/**
	 * Returns until the player reports a video size, and retries every 500 ms while the container
	 * is not yet measured. Fit example: a 1920x1080 container (ratio 1.78) with 4:3 video (1.33)
	 * gives height 1080 and width 1440; center uses the video size with the width scaled by the
	 * sample aspect ratio.
	 */
	public void updateVideoLayout() {
		if(player == null || player._videosurface == null || playerView == null) {
			return;
		}
		if(player._videoWidth <= 0 || player._videoHeight <= 0) {
			return;
		}
		int containerWidth = playerView.getWidth();
		int containerHeight = playerView.getHeight();
		if(containerWidth <= 0 || containerHeight <= 0) {
			playerView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					updateVideoLayout();
				}
			}, 500);
			return;
		}
		if(Build.VERSION.SDK_INT <= 8 && (player instanceof DirectPlayer)) {
			return;
		}
		LinearLayout.LayoutParams layoutParams = null;
		switch (aspectMode)
		{
		case PlayerConst.VIDEO_CENTER:// original size
			layoutParams = new LinearLayout.LayoutParams((int)(player._videoWidth * player._videoSAR), player._videoHeight);
			break;

		case PlayerConst.VIDEO_FIT:// fit inside the container, keeping the aspect ratio
			float containerRatio = (float)containerWidth / (float)containerHeight;
			double sourceRatio = 0;
			if (player._videoHeight > 0)
				sourceRatio = player._videoWidth * player._videoSAR / player._videoHeight;
			int width, height;
			if (containerRatio > sourceRatio)
			{
				height = containerHeight;
				width = (int)(sourceRatio * height);
			}
			else
			{
				width = containerWidth;
				height = (int)(width / sourceRatio);
			}
			layoutParams = new LinearLayout.LayoutParams(width, height);
			break;
		// Fill falls through to default, which only breaks, so the result is unchanged.
		case PlayerConst.VIDEO_FILL:// fill the container
			layoutParams = new LinearLayout.LayoutParams(containerWidth, containerHeight);
		default:
			break;
		}
		if (player._videosurface != null && layoutParams != null)
			player._videosurface.setLayoutParams(layoutParams);
	}

	@Override
	public void onPlayerError(int error) {
		// Handled on the UI thread, and ignored after release.
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				if(released)
					return;
				stopPlayer();
				// A player error retries the same resource once with forced hard decoding, resuming
				// from elapsedTime. A further error on it moves on to the next resource.
				if(errorRetryIndex == index) {
					playNext();
					return;
				}
				errorRetryIndex = index;
				playResource(index, 2);
			}
		});
	}

	public void startPlayer() {
		if(player != null) {
			player.setPlayer(player);
			player.Play();
		}
	}

	@SuppressWarnings("deprecation")
	public void handleMessage(Object msgObj) {
		if(msgObj != null && msgObj instanceof Message) {
			Message msg = (Message)msgObj;
			boolean checkMediaHandle = false;
			if(msg.obj != null && player != null && msg.obj instanceof Integer 
					&& player.getMediaHandle() == 0 
					&& anchorLib != null) {
				byte[] filenameBytes = null;
				int handle = ((Integer)msg.obj).intValue();
				try {
					if(handle != 0) {
						filenameBytes = anchorLib.GetFilename(handle);
					}
				}
				catch(Throwable t) {
					if(t instanceof UnsatisfiedLinkError) {
						checkMediaHandle = true;
					}
				}
				String filename = null;
				if(filenameBytes != null) {
					filename = Utility.bytesToString(filenameBytes);
				}
				String compareName = player.getRealFilename();
				if(filename != null && compareName != null 
						&& compareName.equals(filename)) {
					checkMediaHandle = true;
				}
			}
			if(msg.obj != null && msg.obj instanceof Integer 
					&& !((Integer)msg.obj).equals(player == null ? 0 : player.getMediaHandle())
					&& !checkMediaHandle) {
				return;
			}
		
			if(Utility.DEBUG) {
				ObserverManager.getInstance().notify("notify_playerlog", null, "notify_playevent arg1=" + PlayerConst.getPlayerEventString(msg.arg1) + " arg2=" + msg.arg2);
			}
			if(msg.arg1 == PlayerConst.EVENT_MEDIA_SUBTITLE
					|| msg.arg1 == PlayerConst.EVENT_MEDIA_BUFFERINGCHANGED
					|| msg.arg1 == PlayerConst.EVENT_MEDIA_CACHECHANGE
					|| msg.arg1 == PlayerConst.EVENT_MEDIA_FRAMESTEPLOADING
					|| msg.arg1 == PlayerConst.EVENT_MEDIA_PLAY
					|| msg.arg1 == PlayerConst.EVENT_MEDIA_STARTP2PPARSE) {
				// ignored
			}
			else if(msg.arg1 == PlayerConst.EVENT_MEDIA_BEFORELOAD) {
				// The handle of the media about to load arrives in arg2.
				int mediaHandle =  msg.arg2;
				if(player != null) {
					player.SetPreloadingHandle(mediaHandle);
				}
			}
			else if(msg.arg1 == PlayerConst.EVENT_MEDIA_SWITCHSOURCE
					|| msg.arg1 == PlayerConst.EVENT_MEDIA_ERROR
					|| msg.arg1 == PlayerConst.EVENT_MEDIA_END) {
				// Source switch, error and end all move on to the next resource.
				Utility.postInUIThread(new Runnable() {
					@Override
					public void run() {
						playNext();
					}
				}, 0);
			} 
			else if(msg.arg1 == PlayerConst.EVENT_MEDIA_RECONNECT) {
				// retry the current resource with the other decoder
				Utility.postInUIThread(new Runnable() {
					@Override
					public void run() {
						if(released) {
							return;
						}
						// A current NativePlayer retries with mode 2 and any other player with
						// mode 1; with no player, a default decoder of 1 picks mode 2.
						boolean nativeDecode = false;
						if(player != null) {
							nativeDecode = player instanceof NativePlayer;
						}
						else {
							int defaultDecoder = AppSettings.getDefaultDecode();
							nativeDecode = defaultDecoder == 1 ? true : false;
						}
						stopPlayer();
						playResource(index, nativeDecode ? 2 : 1);
					} 
				}, 0);
			}
			else if(msg.arg1 == PlayerConst.EVENT_MEDIA_NETWORKDISCONNECTED) {
				// Disconnects are tracked only for native players.
				if(player != null && player instanceof NativePlayer) {
					reconnecting = true;
				}
			}
			else if(msg.arg1 == PlayerConst.EVENT_MEDIA_NETWORKRECONNECTED) {
				if(player != null && player instanceof NativePlayer) {
					// A reconnect is started only if a disconnect was seen earlier from a native player.
					// The flag is cleared either way.
					if(reconnecting) {
						player.newReconnectLiveSource();
					}
					reconnecting = false;
				}
			}
		}
	}
}
