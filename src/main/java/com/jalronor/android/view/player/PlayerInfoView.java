/*
 * Overlays player status on the video: angle titles, a center loading and hint view, volume and
 * brightness levels, scrolling subtitles, an error panel, toasts, and in full screen either a QR
 * code (on TV) or a download shortcut (elsewhere). Child views are looked up once after inflation,
 * and each public method skips a child that was not found. While attached, the view listens on
 * ObserverManager for play-state, volume and brightness keys and reacts in notify. setPlayer must
 * be called first for the QR and download paths, which need a PlayerController.
 */
package com.jalronor.android.view.player;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovio.android.common.AppType;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApkStore;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.partner.CibnPaidPlayer;

import java.util.HashMap;
import java.util.Map;

public class PlayerInfoView extends RelativeLayout implements MRObserver{
	/**
	 * Inflated lazily by showError and then reused, so repeated errors update one view.
	 */
	private View errorView;

	private AngleInfoView angleInfoView = null;
	private CenterInfoView centerInfoView = null;
	private PlayerVolumeView volumeView = null;
	private ScrollSubtitleView scrollSubtitleView = null;
    private TextView readPlayTips;

	public PlayerInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlayerInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerInfoView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Layout editors render without the app runtime, so child lookup is skipped and every
		// field stays null; the null checks in the methods below then make them do nothing.
		if(isInEditMode())
		    return;

		// Any of these stays null if the inflated layout lacks the id, which is why every caller
		// checks before use.
		angleInfoView = (AngleInfoView) findViewById(R.id.AngleInfoView);
		centerInfoView = (CenterInfoView) findViewById(R.id.CenterInfoView);
		volumeView = (PlayerVolumeView) findViewById(R.id.PlayerVolumeView);
		scrollSubtitleView = (ScrollSubtitleView) findViewById(R.id.ScrollSubtitleView);
        readPlayTips = (TextView)findViewById(R.id.ReadPlayTips);
	}

	@Override
	protected void onAttachedToWindow() {
		// Registration is tied to attachment, so notify only runs while the view is in a window.
		ObserverManager.getInstance().addObserver("notify_playstate_changed", this);
		ObserverManager.getInstance().addObserver("notify_player_volume_changed", this);
		ObserverManager.getInstance().addObserver("notify_player_brightness_changed", this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering comes first so no notify reaches a detached view; the pending toast is
		// cancelled so it does not outlive the screen.
		ObserverManager.getInstance().removeObserver(this);
		
		if(volumeView != null) {
		    volumeView.clearAnimation();
		}

		if (toast != null) {
			toast.cancel();
			toast = null;
		}

		super.onDetachedFromWindow();
	}

	/**
	 * A new item shows its scrolling subtitle and force-dismisses the center view; a null item
	 * skips the subtitle but the center view is still dismissed.
	 */
	public final void updateItem(PlayItem item) {
		if(scrollSubtitleView != null && item != null) {
			scrollSubtitleView.show(item);
		}
		
		if(centerInfoView != null) {
		    centerInfoView.forceDismiss();
		}
	}
	
	/**
	 * Resets the overlays, including the lazily created QR and download views when they exist; the
	 * error view is not touched and needs hideError.
	 */
	public final void clearInfo() {
	    if(angleInfoView != null) {
	        angleInfoView.hide();
	    }
	    
	    if(centerInfoView != null) {
	        centerInfoView.dismiss();
	    }
	    
	    if(scrollSubtitleView != null) {
	        scrollSubtitleView.hide();
	    }

        if (readPlayTips != null) {
            readPlayTips.setText("");
        }
     
	    if(qrView != null) {
	        qrView.hideQrCode();
	    }
	    
	    if(downloadView != null) {
	        downloadView.hide();
	    }
	}

	/**
	 * Null or empty text hides the title, but the angle view is still shown, with its image hidden
	 * in both cases.
	 */
	public final void showAngleInfo(String angleInfo) {
		if(angleInfoView != null) {
		    if(!Utility.stringIsEmpty(angleInfo)) {
    		    angleInfoView.setTitle(angleInfo);
    		    angleInfoView.setTitleVisible(true);
		    } else {
		        angleInfoView.setTitleVisible(false);
		    }
		    
		    angleInfoView.hideImage();
		    angleInfoView.show();
		}
	}
	
	public final void showCenterInfo(String info) {
	    if(centerInfoView != null) {
	        centerInfoView.setTitleIfLoading(info);
	    }
	}
	
	public final void showCenterSubInfo(String info) {
	    if(centerInfoView != null) {
            centerInfoView.setTitleIfEnabled(info);
        }
	}
	
	public final void showCenterHint(String hint) {
	    if(centerInfoView != null) {
            centerInfoView.setTitle(hint);
        }
	}

    public final void setTipsText(String text) {
        if(readPlayTips != null)
            readPlayTips.setText(text);
    }

	/**
	 * The text goes to the center view's buffer text, not to scrollSubtitleView.
	 */
	public final void showScrollSubtitle(String subtitle) {
		if(centerInfoView != null) {
			centerInfoView.showBufferText(subtitle);
		}
	}

	/**
	 * true switches the center view to its loading state; false dismisses it.
	 */
	public final void setCenterInfoVisible(boolean visible) {
	    if(centerInfoView != null) {
            if(visible) {
                centerInfoView.showLoading();
            } else {
                centerInfoView.dismiss(); 
            }
        }
	}
	
	public final boolean isCenterInfoVisible() {
	    return centerInfoView == null || centerInfoView.getVisibility() == View.VISIBLE;
	}

	PlayerControl player;

	/**
	 * The same control object is handed to the center view; notify and the download click only act
	 * on it further when it is a PlayerController.
	 */
	public final void setPlayer(PlayerControl player) {
		this.player = player;
		if(centerInfoView != null) {
		    centerInfoView.setPlaybackControl(player);
		}
	}

	/**
	 * Only one toast is kept: each new one cancels the previous, so rapid messages replace each
	 * other rather than queue.
	 */
	Toast toast = null;
	public final void showToast(final String text) {
		// No toast appears while the player reports it is locked.
		if (player != null && player.isLocked())
			return;
		final int gravity = Gravity.BOTTOM;
		final View anchorView = null; 
		// Posting to the view's queue means the toast is created and shown on the UI thread
		// whatever thread calls this.
		post(new Runnable() {
			@Override
			public void run() {
				try {
					if (toast != null) {
						toast.cancel();
						toast = null;
					}
					toast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);
					toast.setText(text);
					if (gravity == Gravity.BOTTOM) {
						// With anchorView null the toast sits 140 px above the bottom edge; an
						// anchor with top 1000 on a 1920 px screen would give 1920 - 1000 + 20 =
						// 940.
						int offset = 140;
						if (anchorView != null)
							offset = AppHelper.getScreenHeight() - anchorView.getTop() + 20;
						toast.setGravity(Gravity.BOTTOM, 0, offset);
					} else {
						toast.setGravity(Gravity.CENTER, 0, 0);
					}
					toast.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Volume and brightness share one view and differ only by icon resources; in lite mode nothing
	 * is shown.
	 */
	private void showVolumeOrBrightness(int resId, int resMuteId, int percent) {
		if (volumeView != null) {
			if (!AppSettings.isLiteMode())
				volumeView.showVolume(resId, resMuteId, percent);
		}
	}

	@Override
	public void notify(String notifyKey, Object sender, Object param) {
		// Play-state handling runs in order: decide whether tips are allowed, update the QR (TV)
		// or download (non-TV) overlay, then set the center view and clear the loading indicator.
		if(notifyKey.equals("notify_playstate_changed")) {
			final boolean isPaused = (Boolean)param;
			// 判断是否显示二维码或下载小图标
			boolean enabled = true;
			// Tips are off in VR mode, for one market channel, and when the player manager reports
			// state 5.
			if (AppSettings.isVrMode()) {
				enabled = false;
			} else if ("Market_Heijing".equals(AppSettings.getMarketChannel())) {
				enabled = false;
			} else {
				PlayerManager playerManager = PlayerManager.getInstance();
				if (playerManager != null) {
					int state = playerManager.getPlayerState();
					if (state == 5) {
						enabled = false;
					}
				}
			}
			if (enabled) {
				// A non-paused notice re-enables tips that hideTips had turned off.
				if (!isPaused)
					tipsEnabled = true;
				if(Utility.isTV()) {
				    PlayerController controller = null;
		            if(player != null && player instanceof PlayerController) {
		                controller = (PlayerController)player;
		            }
		            
		            // Goes on only when the player core holds a non-null player that is not the
		            // partner paid player class; isNotPartnerPlayer returns true in every other
		            // case.
		            if(controller != null && !isNotPartnerPlayer(controller.getPlayerCore())) {
				    // A paused notice hides the QR code; otherwise one is built only in full
				    // screen and when the qr_enable setting (default true) allows.
				    if (isPaused) {
    					if (qrView != null) {
    						qrView.hideQrCode();
    					}
    				} else if (controller.isFullScreen() && AppSettings.getConfigBoolean("qr_enable", true)) {
    					final PlayItem item = controller.getPlayItem();

    					// Live items and items with no page URL get no QR code.
    					if(item != null && !item.isLive() && !Utility.stringIsEmpty(item.pageUrl)) {
    						final int pos = controller.getCurrentPosition();
    						
    						// The link carries url= when pageUrl equals videoPath; a different
    						// pageUrl switches to page= unless the data plugin's TYPE_DATA_YUNPAN
    						// lookup answers Boolean true. Example: identical strings keep url=,
    						// while differing strings with no plugin give page=.
    						boolean useOldMediaPlayer = true;
    						if(!Utility.stringIsEmpty(item.pageUrl) && !item.pageUrl.equals(item.videoPath)) {
    							useOldMediaPlayer = false;
    						}
    						
    						if(!useOldMediaPlayer) {
    							IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
    							if (dataPlugin != null) {
    								Map<String, Object> args = new HashMap<String, Object>();
    								args.put("pageUrl", item.pageUrl);
    								Object result = dataPlugin.getData(DataPluginHelper.TYPE_DATA_YUNPAN, args);
    								if (result != null && result instanceof Boolean) {
    									useOldMediaPlayer = (Boolean)result;
    								}
    							}
    						}
    						// Items that are not WebVideoPlayItem send 0 for vid, cid, eid and
    						// mid.
    						final WebVideoPlayItem webItem = item instanceof WebVideoPlayItem ? (WebVideoPlayItem) item : null;
    						final String qrUrl;
    						if(useOldMediaPlayer) {
    							qrUrl = String.format("http://%s/qrcode.aspx?title=%s&url=%s&pos=%d&vid=%d&cid=%d&eid=%d&mid=%d", AppSettings.getMobileDomain(),
    									Utility.encode(item.title), Utility.encode(item.videoPath), pos,
    									webItem == null ? 0 : webItem.getWebVideoId(),
    									webItem == null ? 0 : webItem.getCollectionId(),
    									webItem == null ? 0 : webItem.getEpisodeId(),
    									webItem == null ? 0 : webItem.getCurrentMediaId());
    						} else {
    							qrUrl = String.format("http://%s/qrcode.aspx?title=%s&page=%s&pos=%d&vid=%d&cid=%d&eid=%d&mid=%d", AppSettings.getMobileDomain(),
                                        Utility.encode(item.title), Utility.encode(item.pageUrl), pos,
                                        webItem == null ? 0 : webItem.getWebVideoId(),
                                        webItem == null ? 0 : webItem.getCollectionId(),
                                        webItem == null ? 0 : webItem.getEpisodeId(),
                                        webItem == null ? 0 : webItem.getCurrentMediaId());
    						}
    						Utility.LogD("Debug", "qr url = " + qrUrl);
    						// Shortening and QR rendering run off the UI thread; only the view
    						// changes are sent back to it.
    						Utility.runInBackground(new Runnable() {
    							public void run() {
    								
            						String shortUrl = null;
                                    IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
                                    if (dataPlugin != null) {
                                        shortUrl = (String)dataPlugin.callMethod("shorturl", new Object[]{qrUrl});
                                    }
                                    String fixedUrl = !Utility.stringIsEmpty(shortUrl) && shortUrl.startsWith("http://") ? shortUrl + "#qrcode.aspx" : qrUrl;
                                    Utility.LogD("Debug", "shortUrl = " + fixedUrl);
    								// The bitmap edge is the dp_200 dimension in pixels; a null
    								// bitmap ends the attempt with nothing shown.
    								final Bitmap bitmap = AppHelper.createQrCode(fixedUrl, Utility.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_200));
    								if(bitmap != null) {
    									Utility.runInUIThread(new Runnable() {
    										public void run() {
    											// Full screen and not-paused are checked again on
    											// the UI thread because playback may have changed
    											// while the code was generated; if not, the bitmap
    											// is recycled instead of shown.
    											PlayerController controller = null;
    								            if(player != null && player instanceof PlayerController) {
    								                controller = (PlayerController)player;
    								            }
    											if(controller != null && controller.isFullScreen() && !controller.isPaused()) {
    												// Inflated on first use and added at index 0,
    												// beneath the other children, then reused for later
    												// codes.
    												if(qrView == null) {
    													qrView = (QRView)LayoutInflater.from(getContext()).inflate(R.layout.qr_layout, null);
    													RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
    							                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    													addView(qrView, 0, lp);
    												}
    												// tipsEnabled is read here, at display time, so a
    												// hideTips call during the background work still
    												// suppresses the code.
    												if (tipsEnabled)
    													qrView.showQrCode(bitmap);
    											} else {
    												try {
    													bitmap.recycle();
    												} catch (Exception e) {
    												}
    											}
    										}
    									});
    								}
    							}
    						});
    					}
    				}		
		            }
				}else {
				    PlayerController controller = null;
                    if(player != null && player instanceof PlayerController) {
                        controller = (PlayerController)player;
                    }
                    
                    // Off TV the same player and setting checks gate a download shortcut instead
                    // of a QR code; a paused notice hides it.
                    if(controller != null && !isNotPartnerPlayer(controller.getPlayerCore())) {
                    if(!isPaused){
                        if(controller.isFullScreen() && AppSettings.getConfigBoolean("qr_enable", true)) { 
                            final PlayItem item = controller.getPlayItem();

                            if(item != null && !item.isLive() && !Utility.stringIsEmpty(item.pageUrl)) {

                                // The download view and its click listener are created once; later
                                // qualifying notices only show it.
                                if(downloadView == null) {
                                    downloadView = (PlayerDownloadView)LayoutInflater.from(getContext()).inflate(R.layout.player_download_layout, null);
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                    addView(downloadView, 0, lp);
                                    downloadView.setClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // The click reads the item and position again at tap
                                            // time, so the link matches what is playing then, not
                                            // when the button appeared.
                                            PlayerController controller = null;
                                            if(player != null && player instanceof PlayerController) {
                                                controller = (PlayerController)player;
                                            }
                                            if(controller != null) {
                                                final PlayItem item = controller.getPlayItem();
                                                if(item != null && !item.isLive() && !Utility.stringIsEmpty(item.pageUrl)) {
                                                    final int pos = controller.getCurrentPosition();
                                                    
                                                    // Same url-versus-page choice as the QR code, but
                                                    // producing only the query string.
                                                    boolean useOldMediaPlayer = true;
                                                    if(!Utility.stringIsEmpty(item.pageUrl) && !item.pageUrl.equals(item.videoPath)) {
                                                        useOldMediaPlayer = false;
                                                    }
                                                    
                                                    if(!useOldMediaPlayer) {
                                                        IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
                                                        if (dataPlugin != null) {
                                                            Map<String, Object> args = new HashMap<String, Object>();
                                                            args.put("pageUrl", item.pageUrl);
                                                            Object result = dataPlugin.getData(DataPluginHelper.TYPE_DATA_YUNPAN, args);
                                                            if (result != null && result instanceof Boolean) {
                                                                useOldMediaPlayer = (Boolean)result;
                                                            }
                                                        }
                                                    }
                                                    WebVideoPlayItem webItem = item instanceof WebVideoPlayItem ? (WebVideoPlayItem) item : null;
                                                    String params;
                                                    if(useOldMediaPlayer) {
                                                        params = String.format("title=%s&url=%s&pos=%d&vid=%d&cid=%d&eid=%d&mid=%d",
                                                                Utility.encode(item.title), Utility.encode(item.videoPath), pos,
                                                                webItem == null ? 0 : webItem.getWebVideoId(),
                                                                webItem == null ? 0 : webItem.getCollectionId(),
                                                                webItem == null ? 0 : webItem.getEpisodeId(),
                                                                webItem == null ? 0 : webItem.getCurrentMediaId());
                                                    } else {
                                                        params = String.format("title=%s&page=%s&pos=%d&vid=%d&cid=%d&eid=%d&mid=%d",
                                                                Utility.encode(item.title), Utility.encode(item.pageUrl), pos,
                                                                webItem == null ? 0 : webItem.getWebVideoId(),
                                                                webItem == null ? 0 : webItem.getCollectionId(),
                                                                webItem == null ? 0 : webItem.getEpisodeId(),
                                                                webItem == null ? 0 : webItem.getCurrentMediaId());
                                                    }
                                                    // An installed companion app at version code 65 or
                                                    // newer gets the download deep link; an older or
                                                    // missing install instead fetches app data so it can
                                                    // be installed.
                                                    if(Utility.isAppInstalled(AppSettings.getPackageName(AppType.MoliVideo)) && Utility.getVersionCode(AppSettings.getPackageName(AppType.MoliVideo)) >= 65) {
                                                        AnalyticsHelper.onEvent(getContext(), "CacheClick", "open molivideo");
                                                        Uri uri = Uri.parse("videoapp://video.example/download?" + params);
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                        try {
                                                            getContext().startActivity(intent);
                                                        } catch (ActivityNotFoundException e) {
                                                            // When no activity handles the link a not-found
                                                            // message is shown rather than letting the exception
                                                            // escape.
                                                            AppHelper.showNotFoundMessage(uri);
                                                        }
                                                    } else {
                                                        AnalyticsHelper.onEvent(getContext(), "CacheClick", "download molivideo");
                                                        IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
                                                        if (dataPlugin != null) {
                                                            // Plugin query TYPE_DATA_MOLIVIDEO may return a String or a Map
                                                            // for the app item; other types are ignored.
                                                            Object result = dataPlugin.getData(DataPluginHelper.TYPE_DATA_MOLIVIDEO, null);
                                                            // A String or Map becomes an AppItem; any other
                                                            // result type, or an item that is not valid, leaves
                                                            // the click with no effect.
                                                            if (result != null) {
                                                                AppItem app = null;
                                                                if (result instanceof String) {
                                                                    app = new AppItem((String) result);
                                                                } else if (result instanceof Map) {
                                                                    app = new AppItem((Map) result);
                                                                }
                                                                if (app != null && app.isValid()) {
                                                                    // Copied to a final local so the Runnable can
                                                                    // capture it; the install flow uses the current
                                                                    // context from Utility, not this view's.
                                                                    final AppItem app2 = app;
                                                                    Utility.runInUIThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {  
                                                                            ApkStore.handleAppClick(Utility.getCurrentContext(), app2);
                                                                        }
                                                                    });	
                                                                }
                                                            }                                 
                                                        }
                                                    }
                                                    
                                                }

                                            }	
                                        }
                                    });
                                }
                                
                                // Shown on each qualifying notice, unless hideTips has disabled
                                // tips since the last non-paused notice.
                                if (tipsEnabled)
                                    downloadView.show();
                                
                            }
                        }
                }else {
                    if(downloadView != null) {
                        downloadView.hide();
                    }
                }		        
                    }
				}
			}
			if(isPaused) {
				if(centerInfoView != null) {
					centerInfoView.dismiss();
				}
			} else {
				if(centerInfoView != null) {
					centerInfoView.showPauseIcon();
				}
			}

			// Every play-state change clears the loading indicator when the player is a
			// PlayerController.
			if(player != null && player instanceof PlayerController) {
			    PlayerController controller = (PlayerController)player;
			    controller.setLoadingVisible(false);
			}
			
		} else if(notifyKey.equals("notify_player_volume_changed")) {
			// The param is the level in percent as an Integer; brightness passes the same icon for
			// both states.
			showVolumeOrBrightness(R.drawable.icon_volume, 
					R.drawable.icon_novolume, 
					(Integer)param);
		} else if(notifyKey.equals("notify_player_brightness_changed")) {
			showVolumeOrBrightness(R.drawable.icon_brightness, 
					R.drawable.icon_brightness, 
					(Integer)param);
		}
	}
	
	public final void showFastForward(boolean evt) {
		if(centerInfoView != null) {
		    centerInfoView.showFastForward(evt);
		}
	}
	
	public final void showFastRewind(boolean evt) {
	    if(centerInfoView != null) {
            centerInfoView.showFastRewind(evt);
        }
	}

	private PlayerDownloadView downloadView = null;
	QRView qrView = null;
	boolean tipsEnabled = true;

	/**
	 * Returns false only for a non-null player that is not the partner paid player class; a null
	 * manager, a null player or the partner player all give true.
	 */
	private static boolean isNotPartnerPlayer(PlayerManager playerManager) {
		boolean ret = true;
		if (playerManager != null) {
			BasePlayer player = playerManager.getPlayer();
			if (player != null && !(player instanceof CibnPaidPlayer)) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Hides whichever tip suits the device type and blocks further showing until a non-paused
	 * play-state notice sets tipsEnabled again.
	 */
	public final void hideTips() {
		if (Utility.isTV()) {
			if (qrView != null) {
				qrView.hideQrCode();
			}
		} else {
			if (downloadView != null) {
				downloadView.hide();
			}
		}
		tipsEnabled = false;
	}	

	private boolean ready = true;

	/**
	 * Null hints go through checkNullString before display; the view is added only while it has no
	 * parent, so a second call updates the text without adding it twice. Exceptions are printed
	 * and not rethrown.
	 */
	public final void showError(String hint1, String hint2) {
		try {
            if(errorView == null) {
                errorView = LayoutInflater.from(getContext()).inflate(R.layout.player_error, null);
            }
			
			TextView msgView = null, descView = null;
			msgView = (TextView)errorView.findViewById(R.id.PlayerErrorMsg);
			descView = (TextView)errorView.findViewById(R.id.PlayerErrorDesc);
			msgView.setText(Utility.checkNullString(hint1));
			descView.setText(Utility.checkNullString(hint2));
			
			ViewGroup viewParent = (ViewGroup)errorView.getParent();
			if (viewParent == null)
			    addView(errorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detaches the error view from whatever parent holds it; nothing happens if it was never
	 * shown.
	 */
	public final void hideError() {
		try {
			if(errorView != null) {
    			ViewGroup viewParent = (ViewGroup)errorView.getParent();
    			if(viewParent != null) {
    			    viewParent.removeView(errorView);
    			}
    	    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
