/*
 * Shows the detail page for one web video, picked by id, with a left navigation widget that
 * switches the right-hand area between an info panel and three grids: episodes, related videos and
 * related albums. Each switch uses 150 ms slide animations. The videoId field drives everything:
 * loadWebVideo fetches the info in the background and onVideoInfoLoaded binds it on the UI thread,
 * and both drop results whose id is no longer current. The webVideo field is kept in step with the
 * shared current video in WebVideoContext. Play requests pass through playEpisode, which resolves
 * an episode and its paid state, and then startPlayback, which posts "notify_playactivity_begin"
 * with a play list or a single item. The activity also observes play-position changes and
 * refreshes play state on resume, and it can overlay a cast view for a director or actor name.
 */
package com.jalronor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.adapter.EpisodeAdapter;
import com.jalronor.android.adapter.WebVideoItemAdapter;
import com.jalronor.android.adapter.WebVideoRelatedAlbumAdapter;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.AppHelper;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TopicItem;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoItemCollection;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.StatReporter;
import com.jalronor.android.partner.PaidItem;
import com.jalronor.android.partner.CibnPaidItem;
import com.jalronor.android.partner.CibnPaidManager;
import com.jalronor.android.partner.VooleInfo;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.view.SearchStarView;
import com.jalronor.android.view.TempFocusableView;
import com.jalronor.android.view.WebVideoInfoView;
import com.jalronor.android.view.WebVideoLeftWidget;
import com.jalronor.android.view.widget.CustomGridView;
import com.jalronor.android.view.widget.MoliGridView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MRObserver lets notify() receive named notifications. onCreate registers this activity for
 * "notify_webvideoplayposition_changed", and onDestroy removes it again.
 */
public class WebVideoActivity extends MRBaseActivity implements MRObserver {

	/**
	 * The video shown on this page, or null from the moment openVideo or onNewIntent switches ids
	 * until a load for the new id succeeds. startPlayback compares against it by reference, so
	 * replacing it cancels any play request still pending.
	 */
	private WebVideo webVideo;
	/**
	 * The id this page stands for. openVideo and onNewIntent change it while loads may be in
	 * flight, and every asynchronous result checks against it before touching the UI.
	 */
	int videoId = 0;
	/**
	 * The three grids share one content area with infoView. The left widget's click handler hides
	 * the visible panel before showing the next one.
	 */
	CustomGridView relatedVideoListView = null;
	CustomGridView episodeListView = null;
	CustomGridView relatedAlbumListView = null;
	WebVideoLeftWidget leftWidget = null;
	WebVideoInfoView infoView = null;
	private TextView titleView = null;
	private TextView updateNumView = null;
	private TextView contactUsView = null;
	/**
	 * Set by notify() when the shared current video is this page's video, and consumed by
	 * onResume, which refreshes play buttons and episode history once.
	 */
	private boolean playPositionChanged = false;
	
	/**
	 * The view that held focus when the cast overlay opened. onBackPressed restores focus to it
	 * after the overlay is removed, and then clears it.
	 */
	View savedFocus = null;
	
    /**
     * False from the start of loadWebVideo until onVideoInfoLoaded has bound the info. While it is
     * false, the info-panel click does not dismiss the loading indicator and Back on TV falls
     * through to the default handling.
     */
    private boolean infoLoaded = false;
    
    /**
     * The collection index whose episode grid is showing, or -1. Clicking the same index again is
     * ignored, so the panel actions and loadWebVideo reset it to -1 so that a later click on that
     * collection reloads it.
     */
    private int selectedIndex = -1;
	
    /**
     * Written as 0 or 1 according to the slide direction of the last episode-grid transition, and
     * reset to -1 when a new video loads.
     */
    int selectedListType = -1;
	/**
	 * Set by the related-videos action: 0 when leaving the info panel or the episode grid, and 1
	 * when leaving the album grid.
	 */
	int focusedListType = -1;
	/**
	 * Taken from the "fromusercmd" extra. Its negation is passed to getWebVideoInfo, and when it
	 * is set, onVideoInfoLoaded clears info.mInfo before binding.
	 */
	boolean fromUserCmd = false;
	
	/**
	 * A navigation argument opened through TileNavigator after the first successful load. onPause,
	 * onDestroy and onVideoInfoLoaded clear it, so it survives only if the load completes before
	 * the page is paused.
	 */
	private String pendingArg = null;
	
	/**
	 * True only when the "autoPlay" extra parses to 1. It makes the first successful load start
	 * playback with code -1, and is then cleared.
	 */
	private boolean autoPlay = false;
	
	/**
	 * Its target is cleared when the info panel is left while the left widget does not have focus.
	 */
	private TempFocusableView tempFocusView = null;
	
	private int pendingRequest = 0;

	/**
	 * Runnable that sets pendingRequest back to 0 when it runs.
	 */
	private Runnable resetPendingRequest = new Runnable() {
		@Override
		public final void run() {
			pendingRequest = 0;
		}
	};

	/**
	 * Sets the layout, works out which video id to show, wires every panel, grid and button
	 * listener, and then registers as an observer. If no positive id can be found, the method
	 * finishes before any views are wired or the observer is added.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any of the findViewById calls below, which would otherwise
		// return null.
		setContentView(R.layout.webvideo_layout);
		// A cached shared video lets loadWebVideo reuse this object instead of building a new one
		// from the loaded info.
		webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
		videoId = 0;
		// The "arg" extra is taken only on a fresh start. After a state restore, the "restored"
		// flag stored by onSaveInstanceState stops it from being replayed.
		if(getIntent().hasExtra("arg") && (savedInstanceState == null || !savedInstanceState.containsKey("restored"))) {
			pendingArg = getIntent().getStringExtra("arg");
		}
		if(getIntent().hasExtra("fromusercmd"))
			fromUserCmd = true;
		if(getIntent().hasExtra("webVideoId")) {
			videoId = getIntent().getIntExtra("webVideoId", 0);
		}
		
		// An explicit id that differs from the shared current video discards that video. With no
		// id extra, the shared video's id is used, and if neither gives a positive id the activity
		// closes.
		if(videoId > 0 && webVideo != null && webVideo.id != videoId) {
			webVideo = null;
			WebVideoContext.shareInstance.setCurrentWebVideo(null);
		}
		else if(videoId <= 0 && webVideo != null)
			videoId = webVideo.id;
		
		if(videoId <= 0) {
			finish();
			return;
		}
		if(getIntent().hasExtra("autoPlay")) {
			autoPlay = Utility.parseInt(getIntent().getExtras().get("autoPlay"), 0) == 1;
		}
		titleView = (TextView)findViewById(R.id.Title);
		updateNumView = (TextView)findViewById(R.id.UpdateNumTxt);
		contactUsView = (TextView)findViewById(R.id.contactUsView);
		tempFocusView = (TempFocusableView)findViewById(R.id.WebVideoTempFocusView);
		leftWidget = (WebVideoLeftWidget)findViewById(R.id.LeftWidget);
		// Every left-widget entry goes through this one listener. The entry's Integer tag chooses
		// between a panel action and a collection index.
		leftWidget.setClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Tags -1, -3 and -4 are actions: show the info panel, show related videos, and
				// show related albums. Tag -2 does nothing. Any other tag is a collection index
				// that opens that episode list.
				if ((Integer)v.getTag() == -1) {
					if(infoLoaded)
		    			dismissLoading();
					selectedIndex = -1;
					if (!leftWidget.hasFocus()) {
						// Focus inside the left widget is blocked during the transition and
						// restored on TV when the info view finishes sliding in.
						leftWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
					}
					
					// Only the first visible panel in this chain is animated out. The new panel is
					// shown in onAnimationEnd, so that two panels never slide at the same time.
					if (relatedVideoListView.getVisibility() == android.view.View.VISIBLE) {
						// Visibility is set to GONE before the slide begins, so a second click
						// during the 150 ms sees this panel as hidden and takes a different
						// branch.
						relatedVideoListView.setVisibility(View.GONE);
						// The grid slides down by its own bottom coordinate. For example, with a
						// bottom of 600 px it moves from offset 0 to offset 600.
						TranslateAnimation anim = new TranslateAnimation(0, 0, 0, relatedVideoListView.getBottom());
						anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(android.view.animation.Animation animation) {
								// clearAnimation drops the fill-after transform, so the grid is
								// back at its layout position the next time it is shown.
								relatedVideoListView.clearAnimation();
								episodeListView.setVisibility(View.GONE);
								relatedAlbumListView.setVisibility(View.GONE);
								infoView.setVisibility(View.VISIBLE);
								// The info panel enters from above: it starts shifted up by its
								// bottom coordinate and ends at offset 0.
								TranslateAnimation anim = new TranslateAnimation(0, 0, - infoView.getBottom(), 0);
								anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(
											android.view.animation.Animation animation) {
									}
									
									@Override
									public void onAnimationRepeat(
											android.view.animation.Animation animation) {
									}
									
									@Override
									public void onAnimationEnd(final android.view.animation.Animation animation) {
										infoView.clearAnimation();
										// Focus moves to the play button only when the platform is
										// a TV and the left widget did not keep focus. That is
										// also the point at which the left widget's children
										// become focusable again.
										if (!leftWidget.hasFocus() && Utility.isTV()) {
											infoView.getPlayButton().requestFocus();
											leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
										}
									}
								});
								anim.setDuration(150);
								// setFillAfter keeps the end position drawn until clearAnimation
								// is called in the matching end callback.
								anim.setFillAfter(true);
								infoView.startAnimation(anim);
							}
						});
						anim.setDuration(150);
						anim.setFillAfter(true);
						relatedVideoListView.startAnimation(anim);
					}
					else if (episodeListView.getVisibility() == android.view.View.VISIBLE) {
						episodeListView.setVisibility(View.GONE);
						TranslateAnimation anim = new TranslateAnimation(0, 0, 0, episodeListView.getBottom());
						anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(android.view.animation.Animation animation) {
								episodeListView.clearAnimation();
								relatedVideoListView.setVisibility(View.GONE);
								relatedAlbumListView.setVisibility(View.GONE);
								infoView.setVisibility(View.VISIBLE);
								TranslateAnimation anim = new TranslateAnimation(0, 0, - infoView.getBottom(), 0);
								anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(
											android.view.animation.Animation animation) {
									}
									
									@Override
									public void onAnimationRepeat(
											android.view.animation.Animation animation) {
									}
									
									@Override
									public void onAnimationEnd(final android.view.animation.Animation animation) {
										infoView.clearAnimation();
										if (!leftWidget.hasFocus() && Utility.isTV()) {
											infoView.getPlayButton().requestFocus();
											leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
										}
									}
								});
								anim.setDuration(150);
								anim.setFillAfter(true);
								infoView.startAnimation(anim);
							}
						});
						anim.setDuration(150);
						anim.setFillAfter(true);
						episodeListView.startAnimation(anim);
					}
					
					else if (relatedAlbumListView.getVisibility() == android.view.View.VISIBLE) {
						relatedAlbumListView.setVisibility(View.GONE);
						TranslateAnimation anim = new TranslateAnimation(0, 0, 0, relatedAlbumListView.getBottom());
						anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(android.view.animation.Animation animation) {
								relatedAlbumListView.clearAnimation();
								relatedVideoListView.setVisibility(View.GONE);
								episodeListView.setVisibility(View.GONE);
								infoView.setVisibility(View.VISIBLE);
								TranslateAnimation anim = new TranslateAnimation(0, 0, - infoView.getBottom(), 0);
								anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(
											android.view.animation.Animation animation) {
									}
									
									@Override
									public void onAnimationRepeat(
											android.view.animation.Animation animation) {
									}
									
									@Override
									public void onAnimationEnd(final android.view.animation.Animation animation) {
										infoView.clearAnimation();
										if (!leftWidget.hasFocus() && Utility.isTV()) {
											infoView.getPlayButton().requestFocus();
											leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
										}
									}
								});
								anim.setDuration(150);
								anim.setFillAfter(true);
								infoView.startAnimation(anim);
							}
						});
						anim.setDuration(150);
						anim.setFillAfter(true);
						relatedAlbumListView.startAnimation(anim);
					}
				
					else if (infoView.getVisibility() != View.VISIBLE) {
						infoView.setVisibility(View.VISIBLE);
						TranslateAnimation anim = new TranslateAnimation(0, 0, - infoView.getBottom(), 0);
						anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(
									android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(
									android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(final android.view.animation.Animation animation) {
								infoView.clearAnimation();
								if (!leftWidget.hasFocus() && Utility.isTV()) {
									infoView.getPlayButton().requestFocus();
									leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
								}
							}
						});
						anim.setDuration(150);
						anim.setFillAfter(true);
						infoView.startAnimation(anim);
					}
				}
				else if ((Integer)v.getTag() == -2) {
					
				}
				else if((Integer)v.getTag() == -3) {
					// If the related-video grid is already the visible panel, none of the branches
					// below match and the click does nothing.
					selectedIndex = -1;
					if (!leftWidget.hasFocus()) {
						leftWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
					}
					if (infoView.getVisibility() == View.VISIBLE) {
						focusedListType = 0;
						if(!leftWidget.hasFocus())
							tempFocusView.setTarget(null);
						infoView.setVisibility(View.GONE);
						// Here the info panel leaves upward, with a negative y offset, while the
						// album grid further down leaves downward.
						TranslateAnimation anim = new TranslateAnimation(0,0,0,-infoView.getBottom());
						anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(android.view.animation.Animation animation) {
								infoView.clearAnimation();
								episodeListView.setVisibility(View.GONE);
								relatedAlbumListView.setVisibility(View.GONE);
								// loadRelatedVideos runs only after the exit animation, and it
								// applies its own checks on the id, the grid's visibility and the
								// loading state.
								loadRelatedVideos(videoId);
							}
						});
						anim.setDuration(150);
						anim.setFillAfter(true);
						infoView.startAnimation(anim);
					}
					else if(episodeListView.getVisibility() == View.VISIBLE)
					{	
						focusedListType = 0;
						episodeListView.setVisibility(View.GONE);
						TranslateAnimation anim = new TranslateAnimation(0,0,0,-episodeListView.getBottom());
						anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(android.view.animation.Animation animation) {
								episodeListView.clearAnimation();
								infoView.setVisibility(View.GONE);
								relatedAlbumListView.setVisibility(View.GONE);
								loadRelatedVideos(videoId);
							}
						});
						anim.setDuration(150);
						anim.setFillAfter(true);
						episodeListView.startAnimation(anim);
					}
					else if (relatedAlbumListView.getVisibility() == android.view.View.VISIBLE) {
						focusedListType = 1;
						relatedAlbumListView.setVisibility(View.GONE);
						TranslateAnimation anim = new TranslateAnimation(0, 0, 0, relatedAlbumListView.getBottom());
						anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(android.view.animation.Animation animation) {
								relatedAlbumListView.clearAnimation();
								infoView.setVisibility(View.GONE);
								episodeListView.setVisibility(View.GONE);
								loadRelatedVideos(videoId);
							}
						});
						anim.setDuration(150);
						anim.setFillAfter(true);
						relatedAlbumListView.startAnimation(anim);
					}
				}
				else if((Integer)v.getTag() == -4) {
					// The album action mirrors the related-videos action: the visible panel slides
					// out and loadRelatedAlbums runs when the slide ends. If the album grid is
					// already visible, nothing happens.
					selectedIndex = -1;
					if (!leftWidget.hasFocus()) {
						leftWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
					}
					if(infoView.getVisibility() == View.VISIBLE)
					{
						infoView.setVisibility(View.GONE);
						TranslateAnimation anim = new TranslateAnimation(0,0,0,-infoView.getBottom());
						anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(android.view.animation.Animation animation) {
								infoView.clearAnimation();
								episodeListView.setVisibility(View.GONE);
								relatedVideoListView.setVisibility(View.GONE);
								
								// loadRelatedAlbums may decline to show anything, for example for
								// CibnPaidItem videos, after the other panels have already been
								// hidden here.
								loadRelatedAlbums(videoId);
							}
						});
						anim.setDuration(150);
						anim.setFillAfter(true);
						infoView.startAnimation(anim);
					}
					else if(episodeListView.getVisibility() == View.VISIBLE)
					{	
						episodeListView.setVisibility(View.GONE);
						TranslateAnimation anim = new TranslateAnimation(0,0,0,-episodeListView.getBottom());
						anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(android.view.animation.Animation animation) {
								episodeListView.clearAnimation();
								infoView.setVisibility(View.GONE);
								relatedVideoListView.setVisibility(View.GONE);
								
								loadRelatedAlbums(videoId);
							}
						});
						anim.setDuration(150);
						anim.setFillAfter(true);
						episodeListView.startAnimation(anim);
					}
					else if(relatedVideoListView.getVisibility() == android.view.View.VISIBLE)
					{	
						relatedVideoListView.setVisibility(View.GONE);
						TranslateAnimation anim = new TranslateAnimation(0,0,0,-relatedVideoListView.getBottom());
						anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(android.view.animation.Animation animation) {
								relatedVideoListView.clearAnimation();
								infoView.setVisibility(View.GONE);
								episodeListView.setVisibility(View.GONE);
								loadRelatedAlbums(videoId);
							}
						});
						anim.setDuration(150);
						anim.setFillAfter(true);
						relatedVideoListView.startAnimation(anim);
					}
				} else {
					// Non-action tags are indexes into the video's collection list, as added to
					// the left widget by addEpisodes in onVideoInfoLoaded.
					final int index = (Integer)v.getTag();
					// Clicking the collection that is already selected does nothing.
					if (index != selectedIndex) {
						if (!leftWidget.hasFocus()) {
							leftWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						}
						// Leaving the info panel records selectedListType 0. Leaving either
						// related grid records 1, and those grids slide downward.
						if (infoView.getVisibility() == View.VISIBLE) {
							selectedIndex = index;
							selectedListType = 0;
							if(!leftWidget.hasFocus())
								tempFocusView.setTarget(null);
							infoView.setVisibility(View.GONE);
							TranslateAnimation anim = new TranslateAnimation(0,0,0,-infoView.getBottom());
							anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(android.view.animation.Animation animation) {
								}
								
								@Override
								public void onAnimationRepeat(android.view.animation.Animation animation) {
								}
								
								@Override
								public void onAnimationEnd(android.view.animation.Animation animation) {
									infoView.clearAnimation();
									loadEpisodeList(index);
								}
							});
							anim.setDuration(150);
							anim.setFillAfter(true);
							infoView.startAnimation(anim);
						}
						else if (relatedVideoListView.getVisibility() == android.view.View.VISIBLE) {
							// Unlike the other branches, this grid stays VISIBLE while it slides
							// and is hidden only in onAnimationEnd.
							selectedIndex = index;
							selectedListType = 1;
							TranslateAnimation anim = new TranslateAnimation(0, 0, 0, relatedVideoListView.getBottom());
							anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(android.view.animation.Animation animation) {
								}
								
								@Override
								public void onAnimationRepeat(android.view.animation.Animation animation) {
								}
								
								@Override
								public void onAnimationEnd(android.view.animation.Animation animation) {
									relatedVideoListView.setVisibility(View.GONE);
									infoView.setVisibility(View.GONE);
									relatedAlbumListView.setVisibility(View.GONE);
									relatedVideoListView.clearAnimation();
									loadEpisodeList(index);
								}
							});
							anim.setDuration(150);
							anim.setFillAfter(true);
							relatedVideoListView.startAnimation(anim);
						}
						else if (relatedAlbumListView.getVisibility() == android.view.View.VISIBLE) {
							selectedIndex = index;
							selectedListType = 1;
							TranslateAnimation anim = new TranslateAnimation(0, 0, 0, relatedAlbumListView.getBottom());
							anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(android.view.animation.Animation animation) {
								}
								
								@Override
								public void onAnimationRepeat(android.view.animation.Animation animation) {
								}
								
								@Override
								public void onAnimationEnd(android.view.animation.Animation animation) {
									relatedAlbumListView.setVisibility(View.GONE);
									infoView.setVisibility(View.GONE);
									relatedVideoListView.setVisibility(View.GONE);
									relatedAlbumListView.clearAnimation();
									loadEpisodeList(index);
								}
							});
							anim.setDuration(150);
							anim.setFillAfter(true);
							relatedAlbumListView.startAnimation(anim);
						}
						else if(episodeListView.getVisibility() == View.VISIBLE)
						{
							// Moving to a higher collection index slides the list up, and a lower
							// index slides it down. selectedListType records which direction was
							// used.
							if(index > selectedIndex)
							{
								selectedIndex = index;
								selectedListType = 0;
								TranslateAnimation anim = new TranslateAnimation(0,0,0,-episodeListView.getBottom());
								anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(android.view.animation.Animation animation) {
									}
									
									@Override
									public void onAnimationRepeat(android.view.animation.Animation animation) {
									}
									
									@Override
									public void onAnimationEnd(android.view.animation.Animation animation) {
										relatedVideoListView.setVisibility(View.GONE);
										relatedAlbumListView.setVisibility(View.GONE);
										infoView.setVisibility(View.GONE);
										episodeListView.clearAnimation();
										loadEpisodeList(index);
									}
								});
								anim.setDuration(150);
								anim.setFillAfter(true);
								episodeListView.startAnimation(anim);
							}
							else
							{
								selectedIndex = index;
								selectedListType = 1;
								TranslateAnimation anim = new TranslateAnimation(0,0,0,episodeListView.getBottom());
								anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(android.view.animation.Animation animation) {
									}
									
									@Override
									public void onAnimationRepeat(android.view.animation.Animation animation) {
									}
									
									@Override
									public void onAnimationEnd(android.view.animation.Animation animation) {
										relatedVideoListView.setVisibility(View.GONE);
										infoView.setVisibility(View.GONE);
										episodeListView.clearAnimation();
										loadEpisodeList(index);
									}
								});
								anim.setDuration(150);
								anim.setFillAfter(true);
								episodeListView.startAnimation(anim);
							}
						}
					}
				}
			}
		});
		// The info panel stays hidden until onVideoInfoLoaded makes it visible.
		infoView = (WebVideoInfoView)findViewById(R.id.WebVideoInfoView);
		infoView.requestRelatedFocus(leftWidget);
		infoView.setVisibility(View.GONE);
		episodeListView = (CustomGridView)findViewById(R.id.EpisodeListView);
		episodeListView.setLeftView(leftWidget);
		episodeListView.setCellMetrics(getResources().getDimensionPixelSize(R.dimen.dp_236),
				getResources().getDimensionPixelSize(R.dimen.dp_156),
				getResources().getDimensionPixelSize(R.dimen.dp_14),
				getResources().getDimensionPixelSize(R.dimen.dp_196),
				getResources().getDimensionPixelSize(R.dimen.dp_122));
		episodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Episodes can be clicked only through this handler. The stat event is sent before
				// any payment or playback decision is made.
				WebVideoItem item = (WebVideoItem) episodeListView.getItem(position);
				if (item != null) {
					PaidItem paidContent = item.paidContent;
					TvAppContext.getInstance();
					TvAppContext.sendStatEvent(WebVideoActivity.this, "click", "episodeGrid", new String[]{"id", "name", "pos"}, new Object[]{item.videoId, item.title, position});
					// An unpaid CibnPaidItem that is not a preview opens the pay page for the
					// item's videoId. A paid item, a preview, or any other content plays the
					// clicked episode by its number.
					if (paidContent != null && paidContent instanceof CibnPaidItem) {
						CibnPaidItem product = (CibnPaidItem) paidContent;
						if (!product.isPaid()) {
							if (!product.isPreview()) {
								CibnPaidManager.getInstance().openPayPage(WebVideoActivity.this, (CibnPaidItem) paidContent, "0", item.videoId, null);
							} else {
								// The episode number goes to the last branch of playEpisode, which
								// looks the item up with getItemByNumber.
								playEpisode(item.number);
							}
						} else {
							playEpisode(item.number);
						}
					} else {
						playEpisode(item.number);
					}
				}
			}
		});
		episodeListView.setOnGridScrollListener(new MoliGridView.OnGridScrollListener() {
			
			@Override
			public void onOverscroll(int position, int count) {
				// Scrolling past the first position moves focus to the contact button.
				if (position>0&&contactUsView!=null) {
					contactUsView.requestFocus();
				}
			}
		});
		relatedVideoListView = (CustomGridView)findViewById(R.id.RelatedVideoListView);
		relatedVideoListView.setLeftView(leftWidget);
		relatedVideoListView.setCellMetrics(getResources().getDimensionPixelSize(R.dimen.dp_200),
				getResources().getDimensionPixelSize(R.dimen.dp_312),
				getResources().getDimensionPixelSize(R.dimen.dp_16),
				getResources().getDimensionPixelSize(R.dimen.dp_164),
				getResources().getDimensionPixelSize(R.dimen.dp_240));
		relatedVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final TopicItem item = (TopicItem)relatedVideoListView.getItem(position);
				if (item != null) {
					TvAppContext.getInstance();
					TvAppContext.sendStatEvent(WebVideoActivity.this, "click", "relatedGrid", new String[]{"id", "name", "pos"}, new Object[]{item.id, item.name, position});
					// A related item of type TOPICWEBVIDEO with a positive id parsed from its data
					// reloads this same activity through openVideo. Any other type goes to
					// TileNavigator with the current page's id as context.
					if (item.topicItemType == TopicItem.TopicItemType.TOPICWEBVIDEO.ordinal()) {
						// This local videoId shadows the field. The field still holds the page's
						// current id, which openVideo compares against.
						int videoId = Utility.parseInt(item.data);
						if (videoId > 0) {
							openVideo(videoId, "videoinfo_related");
						}
					} else {
						TileNavigator.dispatchTopicItem(WebVideoActivity.this, item, "videoinfo_related", videoId);
					}
				}
			}
			
		});
		relatedVideoListView.setOnGridScrollListener(new MoliGridView.OnGridScrollListener() {
			
			@Override
			public void onOverscroll(int position, int count) {
				if (position>0&&contactUsView!=null) {
					contactUsView.requestFocus();
				}
			}
		});
		
		relatedAlbumListView = (CustomGridView)findViewById(R.id.RelatedAlbumListView);
		relatedAlbumListView.setLeftView(leftWidget);
		relatedAlbumListView.setCellMetrics(getResources().getDimensionPixelSize(R.dimen.dp_310),
				getResources().getDimensionPixelSize(R.dimen.dp_208),
				getResources().getDimensionPixelSize(R.dimen.dp_16),
				getResources().getDimensionPixelSize(R.dimen.dp_275),
				getResources().getDimensionPixelSize(R.dimen.dp_136));
		relatedAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final TopicItem item = (TopicItem)relatedAlbumListView.getItem(position);
				if (item != null) {
					// The id is parsed and the count recorded for every non-null album item,
					// before its type is checked.
					int vodPlayListId = Utility.parseInt(item.data);
					StatReporter.recordCounts("ViewVodPlayListFromVideoInfo", new String[] {"playListId"}, new String[] {String.valueOf(vodPlayListId)});
					TvAppContext.getInstance();
					TvAppContext.sendStatEvent(WebVideoActivity.this, "click", "albumGrid", new String[]{"id", "name", "pos"}, new Object[]{item.id, item.name, position});
					if (item.topicItemType == TopicItem.TopicItemType.TOPICWEBVIDEO.ordinal()) {
						if (vodPlayListId > 0) {
							openVideo(vodPlayListId, "videoinfo_related");
						}
					} else {
						TileNavigator.dispatchTopicItem(WebVideoActivity.this, item, "videoinfo_related", videoId);
					}
				}
			}
			
		});
		relatedAlbumListView.setOnGridScrollListener(new MoliGridView.OnGridScrollListener() {
			
			@Override
			public void onOverscroll(int position, int count) {
				if (position>0&&contactUsView!=null) {
					contactUsView.requestFocus();
				}
			}
		});
		contactUsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the button grows to 1.1 times its size on both axes over 150 ms, and it
				// shrinks back to 1.0 when focus leaves.
				AnimatorSet set = new AnimatorSet();
				if (hasFocus){
					TvAppContext.getInstance();
					TvAppContext.sendStatEvent(WebVideoActivity.this, "viewStatus", "contactUsViewFocused");
					set.playTogether(ObjectAnimator.ofFloat(contactUsView, "scaleX", 1f,1.1f), ObjectAnimator.ofFloat(contactUsView, "scaleY", 1f,1.1f));
				}else {
					set.playTogether(ObjectAnimator.ofFloat(contactUsView, "scaleX", 1.1f,1f), ObjectAnimator.ofFloat(contactUsView, "scaleY", 1.1f,1f));
				}
				set.setDuration(150).start();
			}
		});
		contactUsView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TvAppContext.getInstance();
				TvAppContext.sendStatEvent(WebVideoActivity.this, "click", "contactUs");
				// The contact button opens CustomActivity with a fixed "url" extra.
				Intent intent = new Intent(WebVideoActivity.this, CustomActivity.class);
				intent.putExtra("url", "http://img.tv.example/staticResource/0/lianxiwomen.xml");
				startActivity(intent);
			}
		});
		// Registration comes last, after finish() could have returned early. onDestroy removes the
		// observer whether or not it was registered.
		ObserverManager.getInstance().addObserver("notify_webvideoplayposition_changed", this);
	}
	
	/**
	 * getIntent() still returns the launch intent here, because this method does not call
	 * setIntent. The "from" values that loadWebVideo reads therefore come from the original
	 * intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent's arg and command flag replace the old ones. A different positive id
		// reloads the page through the handler, while the same id keeps the current content.
		pendingArg = null;
		fromUserCmd = false;
		if(intent.hasExtra("arg")) {
			pendingArg = intent.getStringExtra("arg");
		}
		if(intent.hasExtra("fromusercmd"))
			fromUserCmd = true;
		if(intent.hasExtra("webVideoId")) {
			int id = intent.getIntExtra("webVideoId", 0);
			if (id > 0 && id != videoId) {
				webVideo = null;
				WebVideoContext.shareInstance.setCurrentWebVideo(null);
				videoId = id;
				// The reload is posted to the base class handler instead of run here. If that
				// handler is null, the id changes but nothing reloads.
				if (handler != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							loadWebVideo(videoId);
						}
					});
				}
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// This flag tells onCreate not to reprocess the "arg" extra after the activity is
		// recreated.
		outState.putBoolean("restored", true);
		// The flag is written before super so that it is part of the saved bundle that onCreate
		// later checks.
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The search video id held in the shared context is reset when this page is destroyed.
		WebVideoContext.shareInstance.setVideoIdFromSearch(0);
		// Clearing pendingArg here, and removing the observer, stops late callbacks from acting on
		// a destroyed page.
		pendingArg = null;
		ObserverManager.getInstance().removeObserver(this);
		super.onDestroy();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected final void reloadData() {
		// The load uses videoId, which may differ from the launch intent after openVideo.
		loadWebVideo(videoId);
		super.reloadData();
	}
	
	@Override
	protected void onPause() {
		// An arg that no load has consumed yet is dropped when the page is paused, so returning to
		// the page does not replay it.
		pendingArg = null;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Authorization is rechecked only when the intent asks for it with needAuth and the video
		// is a CibnPaidItem. A successful result refreshes the header, paid state and favorite
		// state on the UI thread.
		if (getIntent() != null && webVideo != null && webVideo.getVideoInfo() != null && webVideo.getVideoInfo().paidContent != null && webVideo.getVideoInfo().paidContent instanceof CibnPaidItem && getIntent().getBooleanExtra("needAuth", false)) {
			CibnPaidManager.getInstance().runProductCheck((CibnPaidItem) webVideo.getVideoInfo().paidContent, new CibnPaidManager.PaidStateListener() {
				@Override
				public void onResult(CibnPaidItem product, boolean result) {
					if (product != null)
						product.setPaid(result);
					if(result && infoView != null) {
						Utility.runInUIThread(new Runnable() {
							@Override
							public void run() {
								if (infoView != null) {
									infoView.updatePlayButtons();
									infoView.updateEpisodeButton();
									infoView.updateFavButton();
								}
							}
						});
					}
				}
			});
		}
		// Another screen may have set a different current video, so this page publishes its own
		// video again when it resumes.
		if(webVideo != null)
			WebVideoContext.shareInstance.setCurrentWebVideo(webVideo);
		// playPositionChanged is set by notify() while another screen plays this video. The header
		// and episode play states are refreshed once, on return.
		if(playPositionChanged) {
			playPositionChanged = false;
            // History is read off the UI thread. Each view update is posted back separately, and
            // infoView is checked for null at the moment it runs.
            Utility.runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (webVideo == null || webVideo.getVideoInfo() == null) {
                        return;
                    }
                    Utility.runInUIThread(new Runnable() {
						@Override
						public void run() {
							if (infoView != null) {
								infoView.updatePlayButtons();
							}
						}
					});
                    WebVideoCollection collection = webVideo.getVideoInfo().getWebVideoCollection();
                    if (collection != null) {
                        // The histories cover only the current collection's episodes. lastHistory
                        // is this video's most recent entry across all collections.
                        final ArrayList<WebPlayHistory> list = WebPlayHistory.getHistoryList(videoId, collection.getCollectionId());
                        final WebPlayHistory lastHistory = WebPlayHistory.getHistory(videoId);
                        final WebVideoItem lastItem = webVideo.getVideoInfo().lastUpdateEpisode;
                        Utility.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (episodeListView != null && episodeListView.getAdapter() != null)
                                    ((EpisodeAdapter) episodeListView.getAdapter()).updateHistory(list, lastHistory, lastItem, true);
                            }
                        });
                    }
                }
            });
		}
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Opening the id already shown, or a non-positive id, does nothing. Otherwise the source is
	 * written into the intent for page-view stats before reloading in place.
	 */
	public final void openVideo(int id, String from) {
		if(id > 0 && id != videoId) {
			if ("videoinfo_related".equals(from)) {
				IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
				if (dataPlugin != null) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("id", videoId);
					// The related-view count is recorded only when the data plugin returns Boolean
					// true for TYPE_DATA_RELATIVEVIDEO.
					Object res = dataPlugin.getData(DataPluginHelper.TYPE_DATA_RELATIVEVIDEO, params);
					if (res != null && res instanceof Boolean && ((Boolean) res)) {
						// The key joins the old and new ids, so a move from 10 to 25 records
						// "10_25".
						StatReporter.recordCount("ViewVideoRelated", String.format("%d_%d", videoId, id));
					}
				}
			}
			// The extras are written on the intent so that loadWebVideo's page-view report sees
			// the source. For example, moving from video 10 to video 25 reports fromvalue "10".
			getIntent().putExtra("from", Utility.checkNullString(from));
			getIntent().putExtra("fromvalue", String.valueOf(videoId));
			// The cached video is dropped so that loadWebVideo builds a fresh WebVideo from the
			// new info rather than reusing the old one.
			webVideo = null;
			WebVideoContext.shareInstance.setCurrentWebVideo(null);
			videoId = id;
			loadWebVideo(videoId);
		}
	}
	public final int getVideoId() {
		return videoId;
	}
	
	/**
	 * Reports the page view, resets the selection state, shows loading, and fetches the info in
	 * the background through the shared context. All callers pass the current videoId, and the
	 * last argument to getWebVideoInfo is the negation of fromUserCmd.
	 */
	private void loadWebVideo(final int id) {
		if (id > 0) {
			// The page-view report uses the field, while the counts use the parameter. In every
			// call from this class, the two are equal.
			StatReporter.reportPageView("videoinfo", this.videoId, getIntent().getStringExtra("from"), getIntent().getStringExtra("fromvalue"));
			StatReporter.recordCounts("ViewVideo", new String[]{"video"}, new String[]{String.valueOf(id)});
			TvAppContext.getInstance();
			TvAppContext.sendStatEvent(this, "viewStatus", "showWebVideo", new String[]{"id", "from"}, new Object[]{id, getIntent().getStringExtra("fromvalue")});
			infoLoaded = false;
			selectedIndex = -1;
			selectedListType = -1;
			showLoading();
			Utility.runInBackground(new Runnable() {
				
				@Override
				public void run() {
					WebVideoContext.shareInstance.getWebVideoInfo(id, new WebVideoContext.OnLoadContextListener() {
						
						@Override
						public void OnLoadSuccess(Object context) {
							// A null result or one of another type is ignored without any error
							// handling.
							if(context == null || !(context instanceof WebVideoInfo))
								return;
							final WebVideoInfo info = (WebVideoInfo)context;
							// Results for a video the user has already left are ignored. videoId
							// can change while this load is in flight through openVideo or
							// onNewIntent.
							if (info.id == WebVideoActivity.this.videoId) {
								if(isLoading())
									dismissLoading();
								TvAppContext.getInstance();
								TvAppContext.sendStatEvent(WebVideoActivity.this, "subThread", "webVideoSuccess");
								WebVideoItem lastUpdateEpisode = info.lastUpdateEpisode;
								if (lastUpdateEpisode != null) {
									// The latest-episode data prunes stored play history for its
									// collection before the page is bound.
									WebPlayHistory.deletePlayHistoryByMaxNumber(lastUpdateEpisode.collectionId, lastUpdateEpisode.number);
								}
								// The WebVideo is built from the info only when none was cached.
								// Its icon falls back to the default for this id when the info has
								// no image URL.
								if(webVideo == null) {
									webVideo = new WebVideo();
									webVideo.id = info.id;
									webVideo.icon = Utility.stringIsEmpty(info.imgUrl) ? AppSettings.buildImageUrl(webVideo.id) : info.imgUrl;
									webVideo.label = info.label;
									webVideo.name = info.title;
									webVideo.videoDefinition = info.vd;
									MyFavorite favorite = MyFavorite.getFavoriteByWebVideoId(WebVideoActivity.this.videoId, VideoDataType.WebVideo);
									webVideo.isFavorited = favorite != null;
									WebVideoContext.shareInstance.setCurrentWebVideo(webVideo);
								}
								// When a cached video was reused, only its info is replaced; its
								// name, icon and favorite flag stay as they were.
								if(webVideo != null) {
									webVideo.setVideoInfo(info);
								}
								// onVideoInfoLoaded touches views, so it is posted to the UI
								// thread rather than called from this callback.
								Utility.runInUIThread(new Runnable() {
									
									@Override
									public void run() {
										onVideoInfoLoaded(info);
									}
								});
							}
						}
						
						@Override
						public void OnLoadError(int errorCode, String errorMessage) {
							if(isLoading())
								dismissLoading();
							TvAppContext.getInstance();
							TvAppContext.sendStatEvent(WebVideoActivity.this, "subThread", "webVideoError");
							AppHelper.handleErrorCode(errorCode);
						}
					}, !fromUserCmd);
				}
			});
		}
	}

	/**
	 * Resets every panel to the info view, fills the header and left widget from the loaded info,
	 * and then performs any one-shot autoPlay or pendingArg action.
	 */
	private void onVideoInfoLoaded(WebVideoInfo info) {
		// This checks again on the UI thread, because the video may have been switched between the
		// background post and this run.
		if (info == null || info.id != videoId || webVideo == null || webVideo.id != videoId) {
			return;
		}
		// For user-command launches, mInfo is cleared before the view is bound.
		if(fromUserCmd)
			info.mInfo = null;
		episodeListView.setVisibility(View.GONE);
		relatedVideoListView.setVisibility(View.GONE);
		relatedAlbumListView.setVisibility(View.GONE);
		infoView.clearAnimation();
		infoView.setVisibility(View.VISIBLE);
		if(titleView != null)
			titleView.setText(info.title);
		if(updateNumView != null)
			updateNumView.setText(info.label);
		boolean paid = false;
		// The icon fallback is applied here as well, because a cached video from another screen
		// may have no icon.
		if(Utility.stringIsEmpty(webVideo.icon)) {
			webVideo.icon = AppSettings.buildImageUrl(webVideo.id);
		}
		leftWidget.loadPoster(webVideo.icon);
		// Only CibnPaidItem content counts as paid for the left widget's mode. A VooleInfo video
		// is shown in the normal mode.
		if (webVideo.getVideoInfo().paidContent != null && webVideo.getVideoInfo().paidContent instanceof CibnPaidItem) {
			paid = true;
		}
		leftWidget.setVodMode(paid);
		// Multi-collection videos add their collections to the left widget in list order; those
		// indexes become the click tags. A single paid video instead has reduceItemCount called on
		// the widget.
		if (!info.isSingle()) {
			ArrayList<String> collections = new ArrayList<String>();
			ArrayList<WebVideoCollection> navs = info.getWebVideoCollections();
			if (navs != null) {
				for (int i = 0; i < navs.size(); i++) {
					collections.add(navs.get(i).getTitle());
				}
				leftWidget.addEpisodes(navs);
			}
		} else if (paid) {
			leftWidget.reduceItemCount();
		}
		WebVideo video = webVideo;
		infoView.setVisibility(View.VISIBLE);
		if(infoView != null && video != null) {
			infoView.setVideo(video);
		}
		infoLoaded = true;
		// autoPlay takes precedence over pendingArg. Both are consumed after the first successful
		// load, so a reload does not repeat them.
		if (autoPlay) {
			playEpisode(-1);
		} else if(!Utility.stringIsEmpty(pendingArg)) {
			TileNavigator.open(WebVideoActivity.this, new TransferData(pendingArg));
		}
		pendingArg = null;
		autoPlay = false;
	}

	/**
	 * Fills the related-video grid on the UI thread. The adapter is created on first use, sized
	 * from the grid's own cell metrics, and reused after that.
	 */
	private void showRelatedVideos(final List<TopicItem> list) {
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				if (relatedVideoListView.getAdapter() == null)
					relatedVideoListView.setGridAdapter(new WebVideoItemAdapter(relatedVideoListView.getCellWidth(), relatedVideoListView.getCellHeight(), relatedVideoListView.getColumnCount()));
				relatedVideoListView.setDataLoading(false);
				// A null list is passed on as null items. Otherwise the elements are copied into a
				// new ArrayList of Object to match setItems.
				relatedVideoListView.setItems(list == null ? null : new ArrayList<Object>(list));
				if (isLoading())
					dismissLoading();
			}
		});
	}

	/**
	 * Package-private, so code in this package can deliver a collection's items. Items are set
	 * first, and then the play history is applied to the adapter, so history lands on the new
	 * rows.
	 */
	final void showEpisodes(final List<WebVideoItem> items, final ArrayList<WebPlayHistory> histories, final WebPlayHistory lastHistory, final WebVideoItem lastItem) {
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				if (episodeListView.getAdapter() == null)
					episodeListView.setGridAdapter(new EpisodeAdapter(episodeListView.getCellWidth(), episodeListView.getCellHeight(), episodeListView.getColumnCount()));
				episodeListView.setDataLoading(false);
				episodeListView.setItems(items == null ? null : new ArrayList<Object>(items));
				if (episodeListView.getAdapter() != null)
					((EpisodeAdapter) episodeListView.getAdapter()).updateHistory(histories, lastHistory, lastItem, true);
				if (isLoading())
					dismissLoading();
			}
		});
	}

	/**
	 * Same pattern as showRelatedVideos, but with the album adapter and the album grid.
	 */
	private void showRelatedAlbums(final List<TopicItem> list) {
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				if (relatedAlbumListView.getAdapter() == null)
					relatedAlbumListView.setGridAdapter(new WebVideoRelatedAlbumAdapter(relatedAlbumListView.getCellWidth(), relatedAlbumListView.getCellHeight(), relatedAlbumListView.getColumnCount()));
				relatedAlbumListView.setDataLoading(false);
				relatedAlbumListView.setItems(list == null ? null : new ArrayList<Object>(list));
				if (isLoading())
					dismissLoading();
			}
		});
	}

	/**
	 * Shows the related-video grid in its loading state and fetches the list in the background.
	 * showRelatedVideos later clears the loading state on the UI thread.
	 */
	private void loadRelatedVideos(final int id) {
		Utility.LogD("CustomGridView", "getRelatedData");
		// A request is ignored while another load is in progress, when the list is already
		// visible, or when the id is no longer current.
		if (id > 0 && id == videoId && relatedVideoListView.getVisibility() != View.VISIBLE && !isLoading()) {
			episodeListView.setVisibility(View.GONE);
			relatedAlbumListView.setVisibility(View.GONE);
			relatedVideoListView.setVisibility(View.VISIBLE);
			relatedVideoListView.setItems(null);
			// setDataLoading(true) stays in effect until showRelatedVideos calls
			// setDataLoading(false) with the result.
			relatedVideoListView.setDataLoading(true);
			showLoading();
			TvAppContext.getInstance();
			TvAppContext.sendStatEvent(this, "viewStatus", "recommend", new String[]{"id"}, new Object[]{id});
			Utility.runInBackground(new Runnable() {
				@Override
				public void run() {
					showRelatedVideos(WebVideoContext.shareInstance.getRelatedVideos(id));
				}
			});
		}
	}

	/**
	 * The related-albums panel is skipped entirely for CibnPaidItem videos.
	 */
	private void loadRelatedAlbums(final int id) {
		// paid products have no related albums
		if ((webVideo == null || webVideo.getVideoInfo() == null
				|| webVideo.getVideoInfo().paidContent == null
				|| !(webVideo.getVideoInfo().paidContent instanceof CibnPaidItem)) && id > 0 && id == videoId
				&& relatedAlbumListView.getVisibility() != View.VISIBLE && !isLoading()) {
			episodeListView.setVisibility(View.GONE);
			relatedVideoListView.setVisibility(View.GONE);
			relatedAlbumListView.setVisibility(View.VISIBLE);
			relatedAlbumListView.setItems(null);
			relatedAlbumListView.setDataLoading(true);
			TvAppContext.getInstance();
			TvAppContext.sendStatEvent(this, "viewStatus", "relatedAlbum", new String[]{"id"}, new Object[]{id});
			showLoading();
			Utility.runInBackground(new Runnable() {
				@Override
				public void run() {
					showRelatedAlbums(WebVideoContext.shareInstance.getRelatedAlbums(id));
				}
			});
		}
	}

	/**
	 * Needs loaded info with a current collection, and then an index within the collection list.
	 * When those hold, it switches to the episode grid in its loading state and hands the fetch to
	 * EpisodeListLoader on a background thread.
	 */
	private void loadEpisodeList(int index) {
		Utility.LogD("CustomGridView", "getEpisodeList");
		if (webVideo != null && webVideo.getVideoInfo() != null
				&& webVideo.getVideoInfo().getWebVideoCollection() != null) {
			final WebVideoInfo videoInfo = webVideo.getVideoInfo();
			// Out-of-range indexes are ignored. The season's items are requested off the UI thread,
			// and setCurrentNavById also changes the collection used later for play lists.
			if (index >= 0 && index < videoInfo.getWebVideoCollections().size()) {
				final WebVideoCollection collection = videoInfo.getWebVideoCollections().get(index);
				if (collection != null) {
					TvAppContext.getInstance();
					TvAppContext.sendStatEvent(this, "viewStatus", "episodeShow", new String[]{"id", "pos", "cId"},
							new Object[]{webVideo.id, index, collection.getCollectionId()});
					showLoading();
					relatedVideoListView.setVisibility(View.GONE);
					relatedAlbumListView.setVisibility(View.GONE);
					episodeListView.setVisibility(View.VISIBLE);
					episodeListView.setItems(null);
					episodeListView.setDataLoading(true);
					// The loader gets this activity, the info and the chosen collection, all
					// captured when the click was handled.
					Utility.runInBackground(new EpisodeListLoader(this, videoInfo, collection));
				}
			}
		}
	}
	
	public final WebVideoInfoView getInfoView() {
		return infoView;
	}
	
	/**
	 * Selects the recommend entry in the left widget.
	 */
	public final void showRecommendHint()
	{
		leftWidget.selectItem(R.string.videoinfo_recommend);
	}
	
	/**
	 * Ignored for single videos or when no info is loaded. Otherwise the nav id is turned into a
	 * collection index, and the left widget selects that episode entry.
	 */
	public final void selectNavById(final int navId) {
		if (webVideo == null || webVideo.getVideoInfo() == null || webVideo.getVideoInfo().isSingle()) {
			return;
		}
		int index = webVideo.getVideoInfo().getNavIndexById(navId);
		// An unknown nav id selects the first collection.
		if (index < 0) {
			index = 0;
		}
		leftWidget.selectEpisode(index);
	}
	
	public final void selectLeftWidgetItem(final int resid) {
		leftWidget.selectItem(resid);
	}
	
	/**
	 * Action ids 1, 2 and 5 map to play codes -1, -2 and -3. Action 3 selects the episode entry, 4
	 * toggles the favorite, and 6 opens the pay page only for CibnPaidItem content.
	 */
	public final void onActionClicked(final int actionId) {
		if (actionId == 1) {
			//跳转播放页面
			playEpisode(-1);
		} else if (actionId == 2) {
			//播放最新一集
			playEpisode(-2);
		} else if (actionId == 3) {
			//选集
			if (leftWidget != null) {
				leftWidget.selectItem(R.string.videoinfo_episode);
			}
		} else if (actionId == 4) {
			//收藏
			if(webVideo != null)
				setFavorited(!webVideo.isFavorited);
		} else if (actionId == 5) {
			playEpisode(-3);
		} else if (actionId == 6) {
			// With no video, no info or no paid content, action 6 returns at once. Paid content of
			// another type does nothing further.
			PaidItem paidContent = webVideo != null && webVideo.getVideoInfo() != null ? webVideo.getVideoInfo().paidContent : null;
			if (paidContent == null)
				return;
			if (paidContent instanceof CibnPaidItem) {
				CibnPaidItem paidProduct = (CibnPaidItem) paidContent;
				StatReporter.reportAction(StatReporter.cibnPaidPayClickEvent, new String[]{"vid"}, new String[]{String.valueOf(webVideo.id)}, paidProduct.toTrackingMap());
				CibnPaidManager.getInstance().openPayPage(WebVideoActivity.this, paidProduct, "0", webVideo.id, null);
			} else {
				PaidItem content = webVideo.getVideoInfo().paidContent;
			}
		}
	}
	
	/**
	 * webVideo must not be null, since it is read at once. infoView.updateFavButton runs even when
	 * nothing changed.
	 */
	public final void setFavorited(final boolean flag) {
		// Repeating the current state is a no-op. The favorite-changed notification is sent only
		// when the stored favorite actually changed; unfavoriting when no favorite record exists
		// leaves isFavorited unchanged.
		if(flag == webVideo.isFavorited) {
			return;
		}
		boolean changed = false;
		if(!webVideo.isFavorited) {
			StatReporter.recordCounts("FavVideo", new String[]{"video"}, new String[]{String.valueOf(webVideo.id)});
			// The video row is inserted before the favorite row, which is stamped with the current
			// time in milliseconds.
			WebVideo.insert(webVideo);
			MyFavorite.insertFavorite(webVideo.id, System.currentTimeMillis(), VideoDataType.WebVideo);
			webVideo.isFavorited = true;
			changed = true;
		} else {
			MyFavorite favorite = MyFavorite.getFavoriteByWebVideoId(webVideo.id, VideoDataType.WebVideo);
			if(favorite != null) {
				MyFavorite.deleteFavorite(webVideo.id, VideoDataType.WebVideo);
				// checkWebVideo is called with the id after the favorite row has been deleted.
				WebVideo.checkWebVideo(webVideo.id);
				webVideo.isFavorited = false;
				changed = true;
			}
		}
		infoView.updateFavButton();
		if(changed)
			ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
	}
	
	/**
	 * Turns a play code into one episode, fills in its video and collection details, and then
	 * routes it by paid content: to startPlayback directly, after a background paid check, or to
	 * TileNavigator as an Episode tile.
	 */
	private void playEpisode(final int episode) {
		final WebVideo video = webVideo;
		if (video == null || video.getVideoInfo() == null)
			return;
		final WebVideoInfo info = video.getVideoInfo();
		// An offline video shows a toast at the bottom of the screen and nothing else happens.
		if (info.isVideoOffline()) {
			showToast(info.getVideoOfflineMessage(), Gravity.BOTTOM);
			return;
		}
		WebVideoItem item;
		WebVideoCollection webVideoCollection = null;
		// The episode code selects the item: -1 is the next item to play, -2 is the latest updated
		// episode, -3 prefers the next paid item, then the first episode, then the recommended
		// one, and any other value is an episode number.
		if (episode == - 1) {
			item = info.getNextPlayItemCocos2d(false);
			if (null != item) {
				// For code -1, the collection is found from the item's own collectionId.
				webVideoCollection = info.getNavById(item.collectionId);
			}
		} else if (episode == -2) {
			if (info.lastUpdateEpisode != null) {
				item = info.lastUpdateEpisode;
				webVideoCollection = info.getLastEpisodeWebVideoCollection();
			} else {
				// When there is no latest episode, the item stays null. setCurrentItem(null) below
				// then clears the selection and nothing plays.
				item = null;
			}
		} else if(episode == -3) {
			if (!info.isSingle()) {
				item = info.getNextPlayItemCocos2d(false);
				// For -3, the next item counts only if it carries paid content; otherwise the code
				// falls back to the first episode or the recommended item.
				if (item != null && item.paidContent == null) {
					item = null;
				}
			} else {
				item = null;
			}
			if (item == null && info.firstEpisode != null) {
				item = info.firstEpisode;
			}
			if (item == null && info.recommond != null) {
				item = info.recommond;
			}
			if (item != null) {
				// Only code -3 also switches the info's current nav to the chosen item's
				// collection. The other codes leave it as it was.
				info.setCurrentNavById(item.collectionId);
				webVideoCollection = info.getNavById(item.collectionId);
			}
		} else {
			item = info.getItemByNumber(episode);
			if (item != null) {
				webVideoCollection = info.getNavById(item.collectionId);
			}
		}
		// The current item is set even when it is null, which clears any previous selection on the
		// info object.
		info.setCurrentItem(item);
		if (item != null) {
			if (info.isSingle()) {
				// Single videos get an empty episode title, so that only the video title is used.
				item.title = "";
			}
			// These writes change the item object held by the info, not a copy, so the titles and
			// ids persist on it.
			item.setVideoTitle(info.title);
			item.videoId = info.id;

			if (webVideoCollection != null) {
				// The collection id is rewritten from the resolved collection, which for code -2
				// comes from getLastEpisodeWebVideoCollection.
				item.collectionId = webVideoCollection.getCollectionId();
				String title = webVideoCollection.getTitle();
				if (!info.isSingle() && !Utility.stringIsEmpty(title)) {
					item.collectionTitle = title;
				}
			}
			if (item.paidContent != null) {
				// When the item's paid content matches the video's, it plays at once. Otherwise
				// the purchase state is refreshed off the UI thread first, with the loading
				// indicator shown until the callback returns.
				if (item.paidContent.updateFrom(info.paidContent)) {
					startPlayback(video, item, item.paidContent);
				} else {
					showLoading();
					// The item is copied into a final local so the background runnable and
					// callback can capture it.
					final WebVideoItem finalItem = item;
					Utility.runInBackground(new Runnable() {
						@Override
						public void run() {
							// Only CibnPaidItem and VooleInfo are handled. Any other paid
							// content type leaves the loading indicator showing and nothing plays.
							if (finalItem.paidContent instanceof CibnPaidItem) {
								CibnPaidItem pr = (CibnPaidItem) finalItem.paidContent;
								CibnPaidManager.getInstance().runProductCheck(pr, new CibnPaidManager.PaidStateListener() {
									@Override
									public void onResult(CibnPaidItem p, boolean result) {
										((CibnPaidItem) finalItem.paidContent).setPaid(result);
										Utility.runInUIThread(new Runnable() {
											@Override
											public void run() {
												dismissLoading();
												startPlayback(video, finalItem, finalItem.paidContent);
											}
										});
									}
								});
							} else if (finalItem.paidContent instanceof VooleInfo) {
								PaidItem content = finalItem.paidContent;
								Utility.runInUIThread(new Runnable() {
									@Override
									public void run() {
										dismissLoading();
										startPlayback(video, finalItem, finalItem.paidContent);
									}
								});
							}
						}
					});
				}
			} else if (info.paidContent != null) {
				// An item without its own paid content but inside a paid video plays with the
				// video's paid content.
				startPlayback(video, item, info.paidContent);
			} else {
				// Free content with no paid content is handed to the tile navigator as an Episode
				// tile rather than going through startPlayback.
				TileNavigator.open(this, new TransferData(TileData.TileDataType.Episode.ordinal(), item));
			}
		}
	}
	
	/**
	 * Builds a play item for CibnPaidItem or VooleInfo content and posts
	 * "notify_playactivity_begin" with it. Paid content of any other type falls through both
	 * branches without posting anything.
	 */
	private void startPlayback(final WebVideo webVideo, final WebVideoItem item, PaidItem paidContent) {
		// Playback only proceeds for the video that is still current. A paid check that finishes
		// after the user has opened another video is dropped here.
		if (webVideo != this.webVideo) {
			return;
		}
		if (paidContent instanceof CibnPaidItem) {
			CibnPaidItem product = (CibnPaidItem) paidContent;
			// The play item wraps the episode together with its paid content. Resume position and
			// duration come from play history, looked up by video id, collection id and episode.
			WebVideoPlayItem playItem = new WebVideoPlayItem(item, paidContent);
			// Resume position and duration are restored only for purchased products. An
			// unpurchased, non-free product starts payment and returns without playing, and a free
			// one plays from the start.
			if (product.isPaid()) {
				WebPlayHistory history = WebPlayHistory.getHistory(playItem.getWebVideoId(), playItem.getCollectionId(), playItem.getEpisode());
				if (history != null) {
					playItem.position = history.position;
					playItem.duration = history.duration;
				}
			} else if (!product.isPreview()) {
				CibnPaidManager.getInstance().openPayPage(WebVideoActivity.this, product, "0", item.videoId, null);
				return;
			}
			// A play list is built only for multi-episode videos whose current item collection has
			// at least one item.
			PlayList playList = new PlayList();
			WebVideoInfo videoInfo = webVideo.getVideoInfo();
			if (videoInfo != null && !videoInfo.isSingle()) {
				WebVideoItemCollection webVideoItemCollection = videoInfo.getCurrentWebVideoItemCollection();
				if (webVideoItemCollection != null
						&& webVideoItemCollection.getItems() != null
						&& webVideoItemCollection.getItems().size() > 0) {
					fillPlayList(playList, webVideoItemCollection, playItem);
				}
			}
			StatReporter.reportAction(StatReporter.cibnPaidPlayClickEvent, new String[]{"vid"}, new String[]{String.valueOf(webVideo.id)}, product.toTrackingMap());
			// A play list is sent only when the collection produced entries; otherwise the single
			// play item is sent on its own.
			ObserverManager.getInstance().notify("notify_playactivity_begin", null, playList.size() > 0 ? playList : playItem);
		} else if (paidContent instanceof VooleInfo) {
			VooleInfo vp = (VooleInfo) paidContent;
			WebVideoPlayItem playItem = new WebVideoPlayItem(item, paidContent);
			// Unlike the CibnPaidItem branch, an unpaid VooleInfo item never opens a pay page. It
			// plays from the start, with no history restored.
			if (vp.isPaid()) {
				WebPlayHistory history = WebPlayHistory.getHistory(playItem.getWebVideoId(), playItem.getCollectionId(), playItem.getEpisode());
				if (history != null) {
					playItem.position = history.position;
					playItem.duration = history.duration;
				}
			}
			PlayList playList = new PlayList();
			WebVideoInfo videoInfo = webVideo.getVideoInfo();
			if (videoInfo != null && !videoInfo.isSingle()) {
				WebVideoItemCollection webVideoItemCollection = videoInfo.getCurrentWebVideoItemCollection();
				if (webVideoItemCollection != null
						&& webVideoItemCollection.getItems() != null
						&& webVideoItemCollection.getItems().size() > 0) {
					fillPlayList(playList, webVideoItemCollection, playItem);
				}
			}
			StatReporter.reportAction("VoolePaidPlayClick", new String[]{"vid"}, new String[]{String.valueOf(webVideo.id)}, vp.toMap());
			ObserverManager.getInstance().notify("notify_playactivity_begin", null, playList.size() > 0 ? playList : playItem);
		}
	}
	
	/**
	 * Turns a collection into a play list that places playItem at its episode's position, and
	 * records that position as the start. Null inputs leave the list untouched.
	 */
	private static void fillPlayList(PlayList playList, WebVideoItemCollection c, WebVideoPlayItem playItem) {
		if (playList == null || playItem == null) {
			return;
		}
		boolean added = false;
		if(c != null && c.getItems() != null && c.getItems().size() > 0) {
			ArrayList<WebVideoItem> items = c.getItems();
			for (WebVideoItem item : items) {
				// Every item in the collection is overwritten with the video and collection
				// identity of playItem. This mutates the shared collection, not a copy.
				item.videoId = playItem.getWebVideoId();
				item.videoTitle = playItem.getVideoTitle();
				item.collectionId = playItem.getCollectionId();
				item.collectionTitle = playItem.getCollectionTitle();
			}
			// Order 0 walks the collection back to front, so the play list runs in the opposite
			// order to the stored items. Any other order keeps the stored order and skips null
			// items.
			if(c.getOrder() == 0) {
				for(int i = items.size() - 1;i >= 0;i --) {
					WebVideoItem item = items.get(i);
					// The matching episode is represented by playItem itself rather than a new
					// wrapper, so that its resume position and paid content carry over. Only
					// unmatched items get fresh wrappers that share playItem's partner.
					if(item.number == playItem.getEpisode()) {
						playList.add(playItem);
						playItem.setWebVideoItem(item);
						added = true;
					} else {
						WebVideoPlayItem p = new WebVideoPlayItem(item);
						p.partner = playItem.partner;
						playList.add(p);
					}
				}
			} else {
				// For example, with a non-zero order, items numbered 1, 2 and 3, and episode 2,
				// the list is 1, 2, 3 with playItem in the middle slot.
				for (WebVideoItem item : items) {
					if (item != null) {
						if(item.number == playItem.getEpisode()) {
							playList.add(playItem);
							playItem.setWebVideoItem(item);
							added = true;
						} else {
							WebVideoPlayItem p = new WebVideoPlayItem(item);
							p.partner = playItem.partner;
							playList.add(p);
						}
					}
				}
			}
		}
		// If several items share the episode number, playItem is added once for each of them and
		// ends up linked to the last match. The start position then comes from the first
		// occurrence.
		if(!added)
			playList.add(0, playItem);
		// The start position is wherever playItem landed: for example, with order 0 and items
		// numbered 1..5 and episode 3, the list is 5,4,3,2,1 and the start is 2. If no item
		// matched, playItem was prepended and the start is 0.
		playList.setStartPos(playList.indexOf(playItem));
	}

	/**
	 * Only "notify_webvideoplayposition_changed" is handled. It only sets a flag, and onResume
	 * does the refresh later.
	 */
	@Override
	public void notify(String aName, Object sender, Object info) {
		if("notify_webvideoplayposition_changed".equals(aName)) {

			WebVideo current = WebVideoContext.shareInstance.getCurrentWebVideo();
			// The play-position flag is set only when the shared current video is this page's
			// video.
			if (current != null && current.id == videoId) {
				playPositionChanged = true;
			}
		}
	}
	
	/**
	 * Non-null exactly while a cast overlay is attached or sliding out. isStarViewShowing and
	 * onBackPressed both test this field.
	 */
	SearchStarView starView;

	public final boolean isStarViewShowing() {
		return starView != null;
	}
	
	/**
	 * Opens at most one overlay at a time. The name must be non-empty, and the video's info must
	 * be loaded.
	 */
	public final void showStarView(String name) {
		if(starView == null && !Utility.stringIsEmpty(name)) {
			WebVideoInfo videoInfo = webVideo == null ? null : webVideo.getVideoInfo();
			if(videoInfo != null) {
				final ArrayList<String> names = new ArrayList<String>();
				if(videoInfo.directors != null) {
					for(String d : videoInfo.directors) {
						// Directors come before actors, and each name appears only once. The star
						// view opens only if the given name is in that list.
						if(!names.contains(d)) {
							names.add(d);
						}
					}
				}
				if(videoInfo.actors != null) {
					for(String d : videoInfo.actors) {
						if(!names.contains(d)) {
							names.add(d);
						}
					}
				}
				// The index of the name in the combined list becomes the tab selected in the
				// overlay.
				final int index = names.indexOf(name);
				if(index >= 0) {
					// The overlay is added to the activity's content frame with -1 for both
					// dimensions, which is MATCH_PARENT, so it covers the whole page.
					FrameLayout layout = (FrameLayout)findViewById(android.R.id.content);
					if(layout != null) {
						TvAppContext.getInstance();
						TvAppContext.sendStatEvent(this, "viewStatus", "showStarView");
						savedFocus = this.getCurrentFocus();
						starView = (SearchStarView) LayoutInflater.from(this).inflate(R.layout.searchstar_layout, null);
						// Matches are set and focus is requested 50 ms after the view is added,
						// rather than straight away.
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(starView != null) {
									starView.bindTabs(names, index);
									starView.requestFocus();
								}
							}
						}, 50);
						layout.addView(starView, -1, -1);
						starView.setListener(new SearchStarView.LoadingListener() {
							// slidIn makes the slide-in run only once per overlay, on the first
							// load end, even when later tab loads finish as well.
							private boolean slidIn = false;
							
							@Override
							public void onLoadStart() {
								if(!isLoading())
									showLoading();
							}
							
							@Override
							public void onLoadEnd() {
								if(isLoading())
									dismissLoading();
								if(isStarViewShowing() && !slidIn) {
									slidIn = true;
									Utility.runInUIThread(new Runnable() {
										@Override
										public void run() {
											if(starView == null) return;
											// With RELATIVE_TO_SELF, 1.0 on x means the overlay
											// starts one full width to the right and slides to 0
											// over 100 ms.
											TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
											anim.setDuration(100);
											starView.startAnimation(anim);
										}
									});
								}
							}
						});
					}
				}
			}
		}
	}
	
	public final View getLeftWidget() {
		return leftWidget;
	}
	
	@Override
	public void onBackPressed() {
		// When the star view is open, Back slides it out and removes it. Focus goes back to the
		// view saved before it opened if that view is still focusable and visible, or else to the
		// info view.
		if(starView != null) {
			if (starView != null) {
				starView.clearAnimation();
				// The slide-out mirrors the slide-in, moving from 0 to one full width to the
				// right. Fill-after keeps it off screen until it is removed.
				TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				anim.setDuration(100);
				anim.setFillAfter(true);
				anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(android.view.animation.Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(android.view.animation.Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(android.view.animation.Animation animation) {
						if (starView != null) {
							FrameLayout layout = (FrameLayout)findViewById(android.R.id.content);
							if(layout != null)
								layout.removeView(starView);
							// starView is cleared only when the slide ends. A second Back within
							// the 100 ms clears and restarts the slide-out instead of closing the
							// page.
							starView = null;
							if(savedFocus != null && savedFocus.isFocusable() && savedFocus.getVisibility() == View.VISIBLE)
								savedFocus.requestFocus();
							else
								infoView.getPlayButton().requestFocus();
							savedFocus = null;
						}
					}
				});
				starView.startAnimation(anim);
			}
		} else if (Utility.isTV() && infoView.getVisibility() != View.VISIBLE && infoLoaded) {
			if(!leftWidget.hasFocus()) {
				leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				leftWidget.requestFocus();
			} else {
				dismissLoading();
				leftWidget.selectDetail();
			}
        } else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the action and the key code go to the stat tracker for every key event, whether it
		// is a down or an up event.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", event.getAction());
		params.put("keyCode", event.getKeyCode());
		TvAppContext.getInstance();
		Object r = TvAppContext.sendStatEventWithMap(this, "keyEvent", "webVideo", params);
		// The tracker can consume a key event by returning Boolean true, and then normal dispatch
		// is skipped.
		if (r != null && r instanceof Boolean && ((Boolean) r)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		TvAppContext.getInstance();
		// Every touch event is reported and then dispatched normally. The tracker's return value
		// is not checked here.
		TvAppContext.sendStatEvent(this, "touchEvent", "webVideo", new String[]{"ev"}, new Object[]{ev});
		return super.dispatchTouchEvent(ev);
	}
}
