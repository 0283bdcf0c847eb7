/*
 * A full-screen splash overlay placed over an activity's content: it shows a logo, fetches a
 * startup-ad description on a background thread, then shows a partner ad (mode 3 through
 * `SplashAdController`, mode 7 through an auto partner) or a cached image ad. It fades itself out
 * only once both the index is ready and the ad allows dismissal. The background fetch and the
 * main-thread callbacks share state through package-private fields such as `adReady`, `adData`,
 * `adType` and the timestamps. Main-handler runnables enforce timing: a 2 s ad timeout falls back
 * to the cached ad, an 8 s overall timeout forces dismissal, and the dismiss runnable ends the
 * image ad. Detaching cancels the runnables and releases images and partners.
 */
package com.jalronor.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belnovio.android.extend.ad.AdImageResource;
import com.belnovio.android.extend.ad.AdLoadListener;
import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.extend.ad.AdStatusListener;
import com.belnovio.android.extend.ad.BaseAdPartner;
import com.belnovio.android.log.LogUtil;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.ImageUtil;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.PrefsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppLogger;
import com.jalronor.android.BitmapRecycler;
import com.jalronor.android.R;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.ad.SplashAdCache;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.partner.AdPartnerManager;
import com.jalronor.android.partner.SplashAdController;

import java.util.HashMap;

import org.json.JSONObject;

public class SplashView extends FrameLayout {

    /**
     * Once true, `dismiss` is a no-op, the background fetch exits early and `showAd` stops before
     * showing anything.
     */
    boolean dismissed = false;
    private long startTime = 0;
    private long adResponseTime = 0;
    long adReadyTime = 0;
    long adShowTime = 0;
    private long adEndTime = 0;
    /**
     * Guards `showAd` so only the first ready signal shows an ad; partner failures reset it so the
     * image fallback can pass the guard.
     */
    boolean adReady = false;
    AdImageResource adResource = null;
    /**
     * -1 until an ad path is chosen; `onAdFinish` picks the end-log format from this value.
     */
    int adType = -1;
    private String adPartnerName = "unknown";
    private String adLog = null;

    /**
     * `dismiss` needs both this and `indexReady` unless forced by the overall timeout.
     */
    private boolean canDismiss = false;
    private boolean indexReady = false;
    
    ImageView logoView = null;
    ImageView adImageView = null;
    private FrameLayout backgroundLayer = null;
    long launchTime = 0;
    private boolean attached = false;

    JSONObject adData = null;
    SplashAdController partnerAd = null;
    BaseAdPartner autoPartner = null;
    
    /**
     * On success, records the show time and partner name used by the end log; a failed cast leaves
     * the name "unknown". On failure, it caches `adData` and falls back to the image ad off the UI
     * thread.
     */
    AdLoadListener adLoadListener = new AdLoadListener() {
		
		@Override
		public void onAdSuccess(Object partner, Object adObject) {
			Log.w("splash", "=======onAdSuccess========");
			adShowTime = System.currentTimeMillis();
			adType = 7;
			try {
				BaseAdPartner p = (BaseAdPartner)partner;
				adPartnerName = p.getName();
			} catch (Exception e) {
			}
		}
		
		@Override
		public void onAdFailed(Object partner, int errorCode, Object adObject) {
			Log.w("splash", "======onAdFailed=========");
			Utility.runInBackground(new Runnable() {
				
				@Override
				public void run() {
					adReady = false;
					SplashAdCache.saveAd(adData, AdPosition.Startup);
					showAd(SplashView.this, 0);
				}
			});
		}
	};
	
	AdStatusListener adStatusListener = new AdStatusListener() {
		
		@Override
		public void onAdShow(Object partner, boolean isResShow, Object adObject) {
			Log.w("splash", "======onAdShow=========");
		}
		
		@Override
		public void onAdCountDown(Object partner, Object adObject) {
			Log.w("splash", "======onAdCountDown=========");
		}
		
		// Only completion matters here: it ends the ad and permits dismissal.
		@Override
		public void onAdCompleted(Object partner, Object adObject) {
			Log.w("splash", "======onAdCompleted=========");
			onAdFinish();
		}
		
		@Override
		public void onAdClicked(Object partner, Object adObject) {
			Log.w("splash", "======onAdClicked=========");
		}
	};
    
    /**
     * Posted with the image ad's duration, so dismissal becomes possible when the image has been
     * on screen long enough.
     */
    Runnable dismissRunnable = new Runnable() {

        @Override
        public void run() {
            onCanDismiss();
        }
    };
    
    /**
     * Forced dismissal, ignoring whether the index is ready or the ad has finished.
     */
    private Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            dismiss(true);
        }

    };
    
    /**
     * Fires if no ad decision arrives within 2 s. It caches whatever `adData` holds and shows the
     * image ad. A later fetch result is then ignored because `adReady` is already set.
     */
    Runnable adTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			Utility.runInBackground(new Runnable() {
				
				@Override
				public void run() {
					SplashAdCache.saveAd(adData, AdPosition.Startup);
					showAd(SplashView.this, 0);
				}
			});
		}

	};
	
	/**
	 * Static, so it spans instances: the first construction computes it, and every later
	 * construction sets it to false.
	 */
	static Boolean sFirstLaunch = null;

    /**
     * Adds the splash over the activity's content view at full size, so it covers the whole
     * content area.
     */
    public static SplashView create(Activity act) {
        final SplashView splashView = new SplashView(act);
        ViewGroup decorView = (ViewGroup) act.findViewById(android.R.id.content);
        decorView.addView(splashView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return splashView;
    }
    
    private SplashView(Context context) {
        super(context);

        logoView = new ImageView(getContext());
        final String uuid = PrefsHelper.loadPreference(Utility.getContext(), "app", "key_uuid");
        // A first launch means no stored uuid or a new user. In that case the full-screen start
        // image is shown, dismissal is allowed at once, and `showAd` returns immediately, so no ad
        // appears.
        if (sFirstLaunch == null) {
        	sFirstLaunch = Utility.stringIsEmpty(uuid) || AppSettings.isNewUser();
        } else {
        	sFirstLaunch = false;
        }
        if (sFirstLaunch) {
            logoView.setImageResource(R.drawable.start);
            logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(logoView, layoutParam);
            onCanDismiss();
        } else {
        	logoView.setImageResource(R.drawable.qidong_jalronor_logo);
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParam.gravity = Gravity.CENTER;
            addView(logoView, layoutParam);
            // Set only outside first launch; `showAd` uses it to keep the logo visible for at
            // least 1 s.
            launchTime = System.currentTimeMillis();
        }
        setBackgroundColor(Color.rgb(48, 51, 58));


        // Clearing before posting keeps each of this view's runnables pending at most once.
        Utility.getMainHandler().removeCallbacks(adTimeoutRunnable);
		Utility.getMainHandler().removeCallbacks(timeoutRunnable);
		Utility.getMainHandler().removeCallbacks(dismissRunnable);
		Utility.getMainHandler().postDelayed(adTimeoutRunnable, 2000);
		// Inside `Cocos2dRootActivity` no overall timeout is posted, so dismissal there waits for
		// both the index and the ad.
		if (!(getContext() != null && getContext() instanceof Cocos2dRootActivity)) {
			Utility.getMainHandler().postDelayed(timeoutRunnable, 8000);
		}
		startTime = System.currentTimeMillis();
		
		Utility.runInBackground(new Runnable() {

            @Override
            public void run() {
                if (dismissed) return;
                TvAppContext.getInstance().prepareApp();
                TvAppContext.getInstance().sendStatEvent(getContext(), "viewStatus", "prepareData");
                
                // The request URL carries the ad domain, the lowercase startup position and the
                // app arguments, then passes through the data plugin before the request is sent.
                String url = String.format("http://%s/getad.aspx?p=%s&%s", AppSettings.getAdDomain(), AdPosition.Startup.name().toLowerCase(), AppSettings.getArguments());
                url = DataPluginHelper.handleStringData(10000, url);

                String result = HttpRequest.httpRequestString(url);
                adResponseTime = System.currentTimeMillis();
                adData = DataPluginHelper.handleJSONObjectData(DataPluginHelper.TYPE_DATAHANDLER_FILTER_DATA_AD, JsonUtil.getJsonObject(result), url);
                // A missing or filtered-out response falls straight to the cached image ad.
                if (adData == null) {
                	showAd(SplashView.this, 0);
                	return;
                }
                
                int mode = JsonUtil.getJsonInt(adData, "mode", 0);
                TvAppContext.getInstance().sendStatEvent(getContext(), "viewStatus", "getAd", new String[]{"url", "mode"}, new Object[]{url, mode});
                
        		adLog = JsonUtil.getJsonString(adData, "log");
                HashMap<String, Object> customParams = new HashMap<String, Object>();
                customParams.put("mode", mode);
                // The plugin may veto partner ads per mode, defaulting to allowed. For example,
                // mode 3 with the veto off routes to `SplashAdController`, while mode 3 with the
                // veto on caches the data and shows the image ad.
                boolean showads = DataPluginHelper.getDataBoolean(DataPluginHelper.TYPE_DATA_SHOWAD, customParams, true);
                if (mode == 3 && showads) {
                	showAd(SplashView.this, 3);
                	return;
                }
                
                if (mode == 7 && showads) {
                	showAd(SplashView.this, 7);
                	return;
                }

                // Any other mode caches the fetched description and shows the cached image ad.
                SplashAdCache.saveAd(adData, AdPosition.Startup);
                showAd(SplashView.this, 0);
            }
        });
		
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
    protected void onAttachedToWindow() {
		TvAppContext.getInstance().sendStatEvent(getContext(), "lifeCircleView", "splashAttach");
		// Tracked for `canRemove`.
		attached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
    	TvAppContext.getInstance().sendStatEvent(getContext(), "lifeCircleView", "splashDetach");
		Utility.getMainHandler().removeCallbacks(adTimeoutRunnable);
		Utility.getMainHandler().removeCallbacks(timeoutRunnable);
		Utility.getMainHandler().removeCallbacks(dismissRunnable);
		// Marks the view dismissed so pending background work stops showing ads into a detached
		// view.
		dismissed = true;
		attached = false;
		adData = null;
        // Sends the end log if an ad was shown but not yet ended, since `onAdFinish` logs at most
        // once.
        onAdFinish();
        if (adImageView != null) {
            adImageView.setImageDrawable(null);
            adImageView = null;
        }
        if (logoView != null) {
            logoView.setImageDrawable(null);
            logoView = null;
        }
        if (backgroundLayer != null) {
            backgroundLayer.setBackgroundResource(0);
            backgroundLayer = null;
        }
        if (partnerAd != null) {
        	partnerAd.release();
        	partnerAd = null;
        }
        if (autoPartner != null) {
        	autoPartner.onDestroy();
        	autoPartner = null;
        }
        super.onDetachedFromWindow();
        // Releases the bitmaps registered for this view in `showAd`.
        BitmapRecycler.remove(this);
    }

    /**
     * One-shot; dismisses only if the ad side has also finished.
     */
    public final void onIndexReady() {
        if (!indexReady) {
            Utility.LogD("Ad", "SplashView onIndexReady");
            indexReady = true;
            dismiss(false);
        }
    }

    final void onCanDismiss() {
        // Cancels a pending image timer so an earlier finish cannot fire it again later.
        Utility.getMainHandler().removeCallbacks(dismissRunnable);
        if (!canDismiss) {
            Utility.LogD("Ad", "SplashView onCanDismiss");
            canDismiss = true;
            dismiss(false);
        }
    }

    private void dismiss(boolean force) {
        if (dismissed) {
            return;
        }
        // Unforced dismissal needs both signals; for example, an index-ready call before the ad
        // ends does nothing until `onCanDismiss` arrives.
        if (!force && (!indexReady || !canDismiss)) {
            return;
        }
        Utility.LogD("Ad", "SplashView dismiss");
        dismissed = true;
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(200);
        // Keeps the view transparent after the 200 ms fade until it is removed from its parent.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            	ObserverManager.getInstance().notify("notify_splashview_hide", SplashView.this, null);
    			clearAnimation();
    			ViewGroup parent = (ViewGroup) getParent();
    			if (parent != null) {
    				// Removal triggers `onDetachedFromWindow`, which performs all cleanup.
    				parent.removeView(SplashView.this);
    			}
    			TvAppContext.getInstance().sendStatEvent(getContext(), "lifeCircleView", "splashDismiss");
            }
        });
        this.startAnimation(anim);
    }

    final void onAdFinish() {
        // Runs on the UI thread because callers include partner callbacks and detach.
        Utility.runInUIThread(new Runnable() {

            @Override
            public void run() {
                Utility.LogD("Ad", "SplashView onAdFinish");
                // With no ad shown (`adShowTime` is 0) or an ad already ended, it only permits
                // dismissal, so the end log is sent at most once.
                if (adShowTime <= 0 || adEndTime != 0) {
                	onCanDismiss();
                	return;
                }
                adEndTime = System.currentTimeMillis();
                if (adType == 1) {
                	if (!Utility.stringIsEmpty(adLog)) {
                    	// The duration is the time on screen; for example, shown at 1000 ms and
                    	// ended at 4500 ms gives `duration=3500` appended to the log URL.
                    	long d = adEndTime - adShowTime;
                    	TvAppContext.getInstance().sendStatEvent(getContext(), "viewStatus", "splashAdEnd", new String[]{"log", "duration", "type"}, new Object[]{adLog, d, "Voole"});
                    	AppLogger.sendAdLog(Utility.appendUrlQuery(adLog, String.format("duration=%d", d)));
                	}
                } else if (adType == 3) {
                	if (!Utility.stringIsEmpty(adLog)) {
                    	long d = adEndTime - adShowTime;
                    	TvAppContext.getInstance().sendStatEvent(getContext(), "viewStatus", "splashAdEnd", new String[]{"log", "duration", "type"}, new Object[]{adLog, d, "DalsaRia"});
                    	AppLogger.sendAdLog(Utility.appendUrlQuery(adLog, String.format("duration=%d&type=externalview&mode=%d", d, 3)));
                	}
                } else if (adType == 7) {
                	if (!Utility.stringIsEmpty(adLog)) {
                    	long d = adEndTime - adShowTime;
                    	TvAppContext.getInstance().sendStatEvent(getContext(), "viewStatus", "splashAdEnd", new String[]{"log", "duration", "type"}, new Object[]{adLog, d, adPartnerName});
                    	LogUtil.sendAdLog(Utility.appendUrlQuery(adLog, String.format("duration=%d&type=externalview&mode=%d&adp=%s", d, 7, adPartnerName)));
                	}
                } else {
                	// The image ad and the remaining types report the end through the ad cache
                	// instead of the ad log.
                	SplashAdCache.reportAdEnd(AdPosition.Startup);
                }
                onCanDismiss();
            }
        });
    }
    
    /**
     * Static and given the view explicitly, because it is called from background threads and
     * nested callbacks.
     */
    private static void showAd(final SplashView view, final int mode) {
    	if (sFirstLaunch) return;
        // For the image path off the UI thread, it sleeps so the logo stays up for 1 s. For
        // example, a ready signal 300 ms after launch sleeps 700 ms; 1 s or more after launch, it
        // does not sleep.
        if (!Utility.isInUIThread() && mode == 0) {
            long delay = System.currentTimeMillis() - view.launchTime;
            if (delay > 0 && delay < 1000) {
                try {
                    Utility.LogD("Ad", "SplashView sleep " + String.valueOf(1000- delay));
                    Thread.sleep(1000 - delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Utility.runInUIThread(new Runnable() {
            @Override
            public void run() {
            	Utility.LogD("Ad", "SplashView onAdReady");
                // Any ready signal cancels the 2 s fallback.
                Utility.getMainHandler().removeCallbacks(view.adTimeoutRunnable);
            	
            	if (view.adReady) return;
            	view.adReady = true;
            	view.adReadyTime = System.currentTimeMillis();
                if (view.dismissed) return;
                
            	boolean showAd = false;
                // Mode 2 shows nothing and permits dismissal at once.
                if (mode == 2) {
                	view.adType = mode;
                	view.onCanDismiss();
                	showAd = true;
                } else if (mode == 1) {
                	// falls back to the default image below
                } else if (mode == 3) {
                	// Partner mode 3 needs an Activity context; otherwise it drops through to the
                	// image ad.
                	if (view.getContext() != null && view.getContext() instanceof Activity) {
                		view.partnerAd = new SplashAdController();
                		view.partnerAd.showSplash((Activity)view.getContext(), 
                				view,
                				new SplashAdController.SplashAdListener() {
							
							@Override
							public void onOpened() {
								view.adShowTime = System.currentTimeMillis();
				                view.adType = 3;
							}
							
							@Override
							public void onFailed() {
								// Resetting `adReady` lets this fallback call pass the guard
								// above.
								Utility.runInBackground(new Runnable() {
									
									@Override
									public void run() {
										view.adReady = false;
										SplashAdCache.saveAd(view.adData, AdPosition.Startup);
				                        showAd(view, 0);
									}
								});
							}
							
							@Override
							public void onClosed() {
								view.onAdFinish();
							}
						});
                		showAd = true;
                	}
                } else if (mode == 7) {
                	if (view.getContext() != null) {
                		view.adType = 7;
                		// Loads the auto partner into this view; `adLoadListener` and
                		// `adStatusListener` drive the logging, fallback and finish.
                		view.autoPartner = AdPartnerManager.getInstance().loadAd("autopartner", view.getContext(), "", view, 
                				view.adLoadListener, view.adStatusListener);
                		showAd = true;
                	}
                }
                
                if (!showAd) {
                    //show image
                	view.adType = 0;
                    view.adImageView = new ImageView(view.getContext());
                    view.adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    Bitmap bitmap = null;
                    AdImageResource resource = SplashAdCache.activateAd(AdPosition.Startup);
                    int duration = 3000;
                    if (resource != null) {
                        try {
                        	// Decoded as RGB_565; a failed decode leaves the bitmap null and falls
                        	// back to the default image.
                        	bitmap = ImageUtil.readBitmapFromLocal(resource.localPath, 1, Bitmap.Config.RGB_565);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            view.adResource = resource;
                            view.adShowTime = System.currentTimeMillis();
                            view.adImageView.setImageBitmap(bitmap);

                            duration = view.adResource.duration;
                            // Registered so detaching recycles it.
                            BitmapRecycler.add(view, bitmap);
                        }
                    }
                    // If no ad image was timed as shown, the default start image is shown for the
                    // default 3000 ms.
                    if (view.adShowTime == 0) {
                        view.adImageView.setImageResource(R.drawable.start);
                    }

                    // Removing all children drops the logo, which is then released.
                    view.removeAllViews();
                    view.addView(view.adImageView, LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);

                    if (view.logoView != null) {
                        view.logoView.setImageDrawable(null);
                        view.logoView = null;
                    }

                    // A negative resource duration falls back to 3000 ms.
                    Utility.getMainHandler().postDelayed(view.dismissRunnable,
                            duration >= 0 ? duration : 3000);
                }
            }
        });
    }

	/**
	 * True only after detaching from the window and leaving the parent.
	 */
	public final boolean canRemove() {
        return !attached && getParent() == null;
	}
}
