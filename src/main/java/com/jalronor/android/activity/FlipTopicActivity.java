/*
 * Shows one video playlist as a details panel (title, description, thumbnail, tag and author
 * rows), a sliding list of the playlist's entries with a side list of episodes, a small inline
 * player that can grow to full screen, and a tag or author search page. loadPlayList shows a
 * loading indicator and fetches the playlist on a background thread. RequestComplete routes each
 * response by its Integer tag: 1000 for the playlist, 0 for the first search page, 1 for later
 * pages. It then fills the views on the UI thread. The list views report back through the
 * ObserverManager names registered in onCreate, while onKeyDown and onKeyUp move D-pad focus
 * between panels using the flags fromOverlay, tagTabSelected and tagTabFocusPending. startPlayback
 * creates the PlayerManager lazily and shares it between the overlay controller and the
 * full-screen controller; setFullscreen swaps which of the two is its status listener.
 */
package com.jalronor.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.player.PlayerStatus;
import com.belnovio.android.session.SessionEvent;
import com.belnovio.android.session.SessionEventType;
import com.belnovio.android.util.BitmapUtils;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.StatReporter;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.adapter.FlipTopicAdapter;
import com.jalronor.android.adapter.FlipTopicEpisodeAdapter;
import com.jalronor.android.adapter.FlipTopicItemListener;
import com.jalronor.android.adapter.FlipTopicTagResultAdapter;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.view.ActionListener;
import com.jalronor.android.view.FlipTopicEpisodeListView;
import com.jalronor.android.view.FlipTopicListView;
import com.jalronor.android.view.FlipTopicOverlayView;
import com.jalronor.android.view.FlipTopicTagResultListView;
import com.jalronor.android.view.WebVideoInfoButton;
import com.jalronor.android.view.player.OverlayPlayerController;
import com.jalronor.android.view.player.PlayerEventListener;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerManager;
import com.jalronor.android.view.player.PlayerView;
import com.jalronor.android.view.player.VolumeController;
import com.jalronor.android.view.widget.TabHorizontalListView;
import com.jalronor.android.view.widget.TabListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FlipTopicActivity extends MRBaseActivity implements AsyncRequest, MRObserver, PlayerEventListener {

	/**
	 * Tag sent with the playlist request. RequestComplete compares the returned tag with it to
	 * tell the playlist response apart from search responses tagged 0 and 1.
	 */
	private final int requestCode = 1000; 
	/**
	 * Records which button focus left upward: true for playNowButton, false for favoriteButton.
	 * Down and Back from the tag row, the author row or the overlay use it to return focus to that
	 * same button.
	 */
	private boolean fromOverlay;
	/**
	 * Set when Left leaves the topic list for the overlay while tagTabSelected is true. After
	 * that, Right from the overlay goes straight to the topic list instead of the tag tab.
	 */
	private boolean tagTabFocusPending;
	
	FlipTopicListView topicListView = null;
	RelativeLayout leftRectLayout = null;
	WebVideoInfoButton favoriteButton = null, playNowButton = null;
	ImageView thumbnailView = null, btnShadowView = null;
	TextView titleView = null, descriptionView = null;
	TextView authorTextView = null, tagsTextView = null;
	TabHorizontalListView authorListView = null, tagsListView = null;
	private FlipTopicOverlayView overlayContainer = null;
	/**
	 * Playlist whose entries are on screen. RequestComplete and slideToPosition replace it, and
	 * startPlayback, refreshSelection, addHistory and the item listeners read its current index.
	 */
	WebVideoPlayList currentPlayList = null;
	FlipTopicEpisodeListView episodeListView = null;
	TabHorizontalListView tagTabView = null;
	/**
	 * slideToPosition maps a page index to a key in playListKeys and then to a playlist in this
	 * map. RequestComplete empties both before showing a newly loaded playlist.
	 */
	HashMap<String, WebVideoPlayList> playListMap = new HashMap<String, WebVideoPlayList>();
	ArrayList<String> playListKeys = new ArrayList<String>();
	/**
	 * Watch history for the loaded playlist, passed to both list views whenever their data is set.
	 * addHistory appends to it, and it stays null until the first playlist arrives.
	 */
	ArrayList<VodPlayListHistory> historyList;
	/**
	 * Names of the tag and author rows of the shown playlist, and whether it is a favorite.
	 */
	ArrayList<String> tagNames, authorNames;
	boolean isFavorite;
	RelativeLayout listContainer = null;
	/**
	 * Set whenever the user asks for playback. onResume and the closing of the search page then
	 * reselect the current item, and onStart uses it to rebuild the inline player.
	 */
	boolean needsRestart;
	/**
	 * True during the 2.1 second window after the first exit press in onExitPressed; a second
	 * press inside that window finishes the activity.
	 */
	private boolean exitPending = false;
	/**
	 * When either of these flags is true, Left from the topic list moves to the matching row
	 * before any other target.
	 */
	private boolean tagsViewFocusable = false;
	private boolean authorViewFocusable = false;
	/**
	 * Created by the first startPlayback and released in onDestroy. Many branches test it for null
	 * to tell whether inline playback has begun.
	 */
	private PlayerManager player = null;
	private ViewGroup playerLayout = null;
	/**
	 * The overlay controller is found inside playerLayout. The full-screen playerController is
	 * inflated only on the first call to setFullscreen(true).
	 */
	private OverlayPlayerController overlayPlayerController = null;
	private PlayerController playerController = null;
	/**
	 * Read from the config key config_overlay_enable (default 1). When false, playback is handed
	 * off with the notify_playactivity_begin notification instead of running in this activity's
	 * player.
	 */
	boolean overlayEnabled = true;
	
	// 向下滚动 加载更多标签数据
	int pageIndex = 1, pageSize = 30, pageCount = 0;
	TabListView categoryListView = null;
	FlipTopicTagResultListView tagResultListView = null;
	FlipTopicTagResultAdapter tagAdapter = null;
	View tagSearchLayout = null;
	/**
	 * Search keys joined into the search url: either the current playlist's tag string or its
	 * author. pendingTagValues is only cleared here.
	 */
	ArrayList<String> pendingTagNames;
	ArrayList<String> pendingTagValues;
	/**
	 * When non-empty, used by buildSearchUrl as the search key in place of pendingTagNames; a
	 * category change resets it to null.
	 */
	String currentTag = null;
	TextView tagDetailTitleView = null;
	/**
	 * buildSearchUrl reads it to choose the tag or author search url, and Back on the search page
	 * reads it to decide which row gets focus again.
	 */
	boolean returnToTags; // 标签搜索页由标签列表打开(true)还是由作者列表打开(false)
	private FlipTopicAdapter topicAdapter;
	private FlipTopicEpisodeAdapter episodeAdapter;
	/**
	 * Index of the playlist page on screen; slideToPosition compares the requested index with it
	 * to pick the slide direction.
	 */
	private int listPosition = 0;
	/**
	 * Last id passed to loadPlayList.
	 */
	int playListId = 0; 
	
    /**
     * Finds and sets up every view, registers this activity for the list notifications, and wires
     * click, key, selection and focus listeners. Nothing is loaded here; onAttachedToWindow starts
     * the fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// The full-screen and keep-screen-on window flags are set only when the inline player is
		// enabled.
		overlayEnabled = AppSettings.getConfigInt("config_overlay_enable", 1) == 1;
		if(overlayEnabled) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
        setContentView(R.layout.fliptopic_layout);
    	// Each of these names calls back into notify, and onDestroy removes all of them with a
    	// single removeObserver(this).
    	ObserverManager.getInstance().addObserver ("notify_fliptopic_show_episode_listview", this);
    	ObserverManager.getInstance().addObserver ("notify_fliptopic_hide_episode_listview", this);
    	ObserverManager.getInstance().addObserver ("notify_fliptopic_listview_high_light_single", this);
    	ObserverManager.getInstance().addObserver ("notify_fliptopic_listview_restore_all_opacity", this);
    	ObserverManager.getInstance().addObserver ("notify_fliptopic_playitem_recent", this);
    	ObserverManager.getInstance().addObserver ("notify_fliptopic_playhistory_update", this);
    	ObserverManager.getInstance().addObserver ("notify_fliptopic_playwebvideolist_complete", this);
    	ObserverManager.getInstance().addObserver ("notify_fliptopic_currentplayitem_changed", this);
    	ObserverManager.getInstance().addObserver ("notify_fliptopic_readytoplay", this);
    	topicListView = (FlipTopicListView)findViewById(R.id.fliptopicListView);
    	btnShadowView = (ImageView)findViewById (R.id.fliptopic_btn_shadow);
    	favoriteButton = (WebVideoInfoButton)findViewById (R.id.btn_favorite);
    	favoriteButton.setData(R.drawable.videoinfo_favorite, getString(R.string.webvideoinfo_add_attention), null, 0);
    	playNowButton = (WebVideoInfoButton)findViewById (R.id.btn_play_now);
    	playNowButton.setData(R.drawable.fliptopic_playbtn, getString(R.string.webvideoinfo_option_toplay), null, 0);
    	thumbnailView = (ImageView)findViewById (R.id.fliptopic_thumbnail);
    	titleView = (TextView)findViewById (R.id.fliptopic_title);
    	descriptionView = (TextView)findViewById (R.id.fliptopic_description);
    	authorTextView = (TextView)findViewById (R.id.fliptopic_author);
    	tagsTextView = (TextView)findViewById (R.id.fliptopic_tags);
    	leftRectLayout = (RelativeLayout) findViewById (R.id.left_rect);
    	listContainer = (RelativeLayout)findViewById (R.id.fliplistview_container);
    	tagTabView = (TabHorizontalListView)findViewById (R.id.fliptopic_tag_tabview);
    	tagTabView.setTabMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_68), getResources().getDimensionPixelSize(R.dimen.dp_68), R.layout.fliptopic_tag_tabitem_view_layout);
    	episodeListView = (FlipTopicEpisodeListView)findViewById(R.id.fliptopicEpisodeListView);
    	overlayContainer = (FlipTopicOverlayView)findViewById(R.id.OverlayContainer);
    	tagsListView = (TabHorizontalListView)findViewById(R.id.fliptopic_tagsView);
    	tagsListView.setTabMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_20), getResources().getDimensionPixelSize(R.dimen.dp_20), R.layout.topic_tag_tabitem_view_layout);
    	authorListView = (TabHorizontalListView)findViewById(R.id.fliptopic_authorView);
    	authorListView.setTabMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_20), getResources().getDimensionPixelSize(R.dimen.dp_20), R.layout.topic_tag_tabitem_view_layout);
    	topicAdapter = new FlipTopicAdapter();
    	topicListView.setAdapter(topicAdapter);
    	episodeAdapter = new FlipTopicEpisodeAdapter();
    	episodeListView.setAdapter(episodeAdapter);
    	// Initial focus goes to the play button, where the D-pad routing in onKeyDown begins.
    	playNowButton.requestFocus();
    	playerLayout = (ViewGroup)findViewById(R.id.PlayerLayout);
    	categoryListView = (TabListView)findViewById(R.id.FlipTopicTagCategoryListView);
    	categoryListView.setArrowViews(findViewById(R.id.UpArrow), findViewById(R.id.DownArrow));
    	categoryListView.setItemHeight(getResources().getDimensionPixelSize(R.dimen.dp_64));
    	tagResultListView = (FlipTopicTagResultListView) findViewById(R.id.FliptopicTagDetailListView);
    	tagAdapter = new FlipTopicTagResultAdapter(this);
    	tagResultListView.setAdapter(tagAdapter);
    	tagSearchLayout = findViewById(R.id.TagSerachLayout);
    	// Setting even a null listener marks the view clickable, so touches on the search page are
    	// absorbed rather than passed to the views beneath it.
    	tagSearchLayout.setOnClickListener(null);
    	tagDetailTitleView = (TextView)findViewById(R.id.FliptopicTagDetaiTitle);
    	// The overlay controller is a child of the player layout.
    	if (playerLayout != null)
    		overlayPlayerController = (OverlayPlayerController)playerLayout.findViewById(R.id.PlayerController);
    	// Right on the episode list is consumed and sends focus back to the play button, but only
    	// when the category list has focus or the search page is hidden. Otherwise the list
    	// handles the key itself.
    	episodeListView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (categoryListView.hasFocus() || tagSearchLayout.getVisibility() != View.VISIBLE) {
						if (player != null && playerLayout.getVisibility() == View.VISIBLE ) {
							playNowButton.requestFocus();
						} else {
							playNowButton.requestFocus();
						}
						return true;
					}
				}
				return false;
			}
		});
    	// Tapping the small player, or the overlay container below, asks for full screen.
    	// setFullscreen does nothing until a player exists.
    	playerLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setFullscreen(true);
			}
		});
    	// The button's title switches to the full-screen label once a player exists. Comparing the
    	// title decides between enlarging the running player and starting playback from the
    	// current index.
    	playNowButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(player != null && playNowButton.getTitle().equals(getString(R.string.fliptopic_fullscreen_play))) {
					setFullscreen(true);
				} else {
					needsRestart = true;
					startPlayback();
				}
			}
		});
    	favoriteButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    		}
    	});
    	overlayContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setFullscreen(true);
			}
		});
    	// onSelected starts a fastCat playlist directly and opens the episode list for a
    	// multi-item entry, passing its index. Selecting a single-item entry does nothing.
    	topicListView.setItemListener(new FlipTopicItemListener() {
			
			@Override
			public void onSelected(PlayList playList, int index) {
				if (playList.size() > 0) {
					if(playList.fastCat()) {
						onCompleted(playList, index);
					} else if (playList.size() > 1) {
						ObserverManager.getInstance().notify("notify_fliptopic_show_episode_listview", null, Integer.valueOf(index));
					}
				}
			}
			
			// Points the playlist at entry index with sub-item 0, then plays it inline or hands it
			// to the playback activity. It does nothing if no playlist has loaded yet.
			@Override
			public void onCompleted(PlayList playList, int index) {
				if (playList.size() > 0 && currentPlayList != null) {
					currentPlayList.setIndex(index, 0);
					needsRestart = true;
					if(overlayEnabled) {
						startPlayback();
					} else {
						ObserverManager.getInstance().notify("notify_playactivity_begin", null, currentPlayList);
					}
				}
			}
		});
    	// A down action from the episode list scrolls so that item extra stays in view.
    	episodeListView.setActionListener(new ActionListener() {

			@Override
			public void onAction(String action, int extra) {
				if(ACTION_DOWN.equals(action)) {
					episodeListView.scrollToItem(extra, true);
				}
			}
			
		});
    	// The result adapter reports MoreData when more results are needed. The next page is
    	// requested with tag 1, which RequestComplete appends to the list.
    	tagAdapter.setOnActionListener(new ActionListener() {

			@Override
			public void onAction(String action, int value) {
				if("MoreData".equals(action)) {
					WebDataApi.requestString(buildSearchUrl(currentTag, pendingTagNames, pageIndex), FlipTopicActivity.this, Integer.valueOf(1));
				}
				
			}
		});
    	// A new category empties the results, clears the selection and ready state, and lets the
    	// adapter load again for the newly selected index.
    	categoryListView.setOnTabSelectListener(new TabListView.OnTabSelectListener() {
			
			@Override
			public void onSelectTab(boolean manual) {
				if(pendingTagValues != null) {
					currentTag = null;
					pendingTagValues.clear();
					pendingTagValues = null;
				}
				tagResultListView.setResults(null);
				tagResultListView.selectItem(-1);
				tagResultListView.ready = false;
				tagResultListView.selectedIndex = -1;
				tagAdapter.setCategory(categoryListView.getSelectedIndex());
				tagAdapter.resetLoading();
			}
		});
    	tagResultListView.setActionListener(new ActionListener() {
			
			@Override
			public void onAction(String action, int extra) {
				if(ACTION_UP.equals(action)) {
					tagResultListView.scrollToItem(extra, true);
				}
				
			}
		});
    	// Only a user's selection starts a search. Tab 0 is ignored, and any other tab searches on
    	// the current playlist's whole tag string, not on the text of the chosen tab.
    	this.tagsListView.setOnTabSelectListener(new TabListView.OnTabSelectListener() {
			
    		@Override
    		public void onSelectTab(boolean manual) {
    			if (manual) {
    				if (tagsListView.getSelectedIndex() == 0) return;
    				returnToTags = true;
    				if (pendingTagNames == null) {
    					pendingTagNames = new ArrayList<String>();
    				} else {
    					pendingTagNames.clear();
    				}
    				// pendingTagNames has already been emptied at this point, so returning here
    				// leaves no search key behind.
    				if(currentPlayList == null || !(currentPlayList instanceof WebVideoPlayList)) return;
    				pendingTagNames.add(currentPlayList.getTags());
    				// Each new search starts again from page 1 with an unknown page count. The
    				// first response, tagged 0, sets pageCount.
    				pageIndex = 1;
    				pageCount = 0;
    				tagSearchLayout.setVisibility(View.VISIBLE);
    				WebDataApi.requestString(buildSearchUrl(currentTag, pendingTagNames, pageIndex), FlipTopicActivity.this, Integer.valueOf(0));
    				showLoading();
    			}
    		}
    		
    	});
    	// Same flow as the tag row, but the search key is the playlist's author and returnToTags
    	// is false, so buildSearchUrl builds an author search.
    	this.authorListView.setOnTabSelectListener(new TabListView.OnTabSelectListener() {
			
    		@Override
    		public void onSelectTab(boolean manual) {
    			if (manual) {
    				if (authorListView.getSelectedIndex() <= 0) return;
    				returnToTags = false;
    				if (pendingTagNames == null) {
    					pendingTagNames = new ArrayList<String>();
    				} else {
    					pendingTagNames.clear();
    				}
    				if(currentPlayList == null || !(currentPlayList instanceof WebVideoPlayList)) return;
    				pendingTagNames.add(currentPlayList.getAuthor());
    				pageIndex =  1;
    				pageCount = 0;
    				tagSearchLayout.setVisibility(View.VISIBLE);
    				WebDataApi.requestString(buildSearchUrl(currentTag, pendingTagNames, pageIndex), FlipTopicActivity.this, Integer.valueOf(0));
    				showLoading();
    			}
    		}
    		
    	});
    	// Reports each focus gain or loss on the two buttons with the view id and, for info
    	// buttons, their title.
    	OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
    		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Map<String, Object> result = new HashMap<String, Object>();
				result.put("eventName", hasFocus ? "gainFocus" : "lostFocus");
				result.put("buttonId",  v.getId());
				if(v instanceof WebVideoInfoButton) {
					result.put("text", ((WebVideoInfoButton)v).getTitle());
				}
				TvAppContext.getInstance().sendStatEventWithMap(FlipTopicActivity.this, "focusEvent", "flipTopic", result);
			}
        };
        favoriteButton.setOnFocusChangeListener(focusChangeListener);
        playNowButton.setOnFocusChangeListener(focusChangeListener);
    }
    
    /**
     * Reads playlistId from the launching intent once the window is attached. Only positive ids
     * are loaded, and an extra counter is recorded when the intent marks the launch as coming from
     * search.
     */
    @Override
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	Intent intent = getIntent();
    	boolean isFromSearch = intent.getBooleanExtra("fromSearch", false);
    	if (intent.hasExtra("playlistId")) {
			int playListId = intent.getIntExtra("playlistId", 0);
			if (playListId > 0) {
				if(isFromSearch)
					StatReporter.recordCounts("ViewVodPlayListFromSearch", new String[]{"playListId"}, new String[]{String.valueOf(playListId)});
				loadPlayList(playListId);
			}
		}
    }
    
    /**
     * If playback was requested earlier, the list and episode selection are moved back to the
     * current item on return.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	if (needsRestart) {
			refreshSelection();
		}
    }
    
    /**
     * Observers are removed first, so notifications arriving during teardown no longer reach this
     * activity. The player is then stopped, released and detached from both controllers before the
     * list views are cleared and nulled.
     */
    @Override
	protected void onDestroy() {
    	ObserverManager.getInstance().removeObserver(this);
    	if (player != null) {
    		player.stopPlayer();
    		player.release();
    		player = null;
			if (overlayPlayerController != null)
				overlayPlayerController.setController((PlayerManager)null);
			if (playerController != null)
				playerController.setPlayerCore((PlayerManager)null);
		}
    	if(topicListView != null) {
    		topicListView.clearAdapter();
    		topicListView = null;
    	}
    	if(episodeListView != null) {
    		episodeListView.release();
    		episodeListView = null;
    	}
    	currentPlayList = null;
    	needsRestart = false;
    	dismissLoading();
		super.onDestroy();
    }
    
    /** 加载播单数据 */
    final void loadPlayList(int playListId) {
	   	// Records statistics on the calling thread. The fetch needs the handler: the loading
	   	// indicator is posted to the UI thread, and the url is built and requested on a background
	   	// thread. If the handler is null, nothing is fetched.
	   	this.playListId = playListId;
    	StatReporter.reportPageView("vodplaylist", Integer.valueOf(playListId),
    			getIntent().getStringExtra("from"),
    			getIntent().getStringExtra("fromvalue"));
    	StatReporter.recordCounts("ViewVodPlayList", new String[]{"playListId"}, new String[]{String.valueOf(playListId)});
    	TvAppContext.getInstance().sendStatEvent(this, "viewStatus", "fliptopic", new String[] {"id"}, new Object[] {Integer.valueOf(playListId)});
		
		if(handler != null) {
	    	handler.post(new Runnable() {
	    		
	    		@Override
	    		public void run() {
	    			// Each hop checks isActivityDestroyed again, because the activity may have
	    			// closed while the message was queued.
	    			if(isActivityDestroyed()) return;
	    			// in ui thread
	    			showLoading();
	    			Utility.runInBackground(new Runnable() {
	    				
	    				@Override
	    				public void run() {
	    					if(isActivityDestroyed()) return;
	    					// in back thread
	    					String url = AppSettings.buildPlaylistIdsUrl(new Integer[] {playListId});
	        				// The response returns through RequestComplete with tag 1000.
	        				WebDataApi.requestWebVideoPlayList(url, FlipTopicActivity.this, Integer.valueOf(requestCode));
	    				}
	    			});
	    		}
	    	});
		}
    }
    
	/**
	 * Url of one page of the playlist search: a tag search when the search page was opened from
	 * the tag row, an author search when it was opened from the author row. The key is the tag
	 * when one is set, else the names joined with slashes.
	 */
	private String buildSearchUrl(String tag, ArrayList<String> names, int page) {
		// Example: with no tag and names ["a", "b"], the key is "a/b". With null names it is the
		// empty string. Every page asks for pageSize results.
		String key = tag;
		if (Utility.stringIsEmpty(key)) {
			key = names != null ? android.text.TextUtils.join("/", names) : "";
		}
		return returnToTags ? AppSettings.buildPlTagSearchUrl(key, page, pageSize)
				: AppSettings.buildPlAuthorSearchUrl(key, page, pageSize);
	}

	/**
	 * Slides the list container out in the direction of travel. When that animation ends, the UI
	 * thread swaps in the playlist for index, resets the topic list to its first item, resets the
	 * episode list and plays the matching in-animation. An index equal to the current one, or a
	 * negative one, does nothing.
	 */
	public final void slideToPosition(int index) {
		// listPosition is updated before the animation starts. Example: listPosition 0 and index 2
		// becomes listPosition 2 at once, so a second call with 2 during the slide is ignored.
		if (index > listPosition) {// 左移动
			listPosition = index;
			AnimationSet animset = (AnimationSet)AnimationUtils.loadAnimation(this, R.anim.fliptopic_listviewcontainer_right_to_left_out_anim);
			animset.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation anim) {
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					Utility.runInUIThread(new Runnable() {

						@Override
						public void run() {
							// With no keys, only the in-animation runs and the shown playlist
							// stays as it was.
							if(playListKeys.size() > 0) {
								currentPlayList = playListMap.get(playListKeys.get(index));
								topicListView.setPlayListData(currentPlayList, historyList);
								topicListView.selectItem(0);
								topicListView.suppressSelection = false;
								topicListView.selectedPosition = 0;
								topicListView.focusChanged = false;
								episodeListView.reset();
								topicListView.shiftIn();
							}
							AnimationSet animset = (AnimationSet)AnimationUtils.loadAnimation(FlipTopicActivity.this, R.anim.fliptopic_listviewcontainer_right_to_left_in_anim);
							listContainer.startAnimation(animset);
						}
					});
				}
			});
			listContainer.startAnimation(animset);
		} else if(index >= 0 && index < listPosition) {// 右移动
			listPosition = index;
			AnimationSet animset = (AnimationSet)AnimationUtils.loadAnimation(this, R.anim.fliptopic_listviewcontainer_left_to_right_out_anim);
			animset.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation anim) {
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					Utility.runInUIThread(new Runnable() {

						@Override
						public void run() {
							if(playListKeys.size() > 0) {
								currentPlayList = playListMap.get(playListKeys.get(index));
								topicListView.setPlayListData(currentPlayList, historyList);
								topicListView.selectItem(0);
								topicListView.suppressSelection = false;
								topicListView.selectedPosition = 0;
								topicListView.focusChanged = false;
								episodeListView.reset();
								topicListView.shiftIn();
							}
							AnimationSet animset = (AnimationSet)AnimationUtils.loadAnimation(FlipTopicActivity.this, R.anim.fliptopic_listviewcontainer_left_to_right_in_anim);
							listContainer.startAnimation(animset);
						}
					});
				}
			});
			listContainer.startAnimation(animset);
		}
	}
	
	/**
	 * Shows an image from its cache file. If the file exists, it is decoded on the calling thread.
	 * Otherwise it is downloaded into the cache path in the background, then decoded and set on
	 * the UI thread. A null view, an empty url or an empty cache path makes this do nothing.
	 */
	public final void loadImage(final String p, final ImageView view) {
    	if(view == null || Utility.stringIsEmpty(p))
    		return;
    	final String cacheFile = CacheManager.getCacheFile(p, CacheManager.CacheDataType.Image);
    	if(Utility.stringIsEmpty(cacheFile))
    		return;
    	
    	// A failed decode leaves the view's current image in place.
    	File file = new File(cacheFile);
    	if(file.exists()) {
    		Bitmap bitmap = BitmapUtils.loadBitmap(cacheFile);
    		if(bitmap != null)
    			view.setImageBitmap(bitmap);
    	} else {
    		Utility.runInBackgroundAsync(new Runnable() {
    			@Override
    			public void run() {
    				try {
    					MRImageLoader.loadImageFromWeb(p, cacheFile);
	    				if(!isActivityDestroyed() && handler != null)
	    					handler.post(new Runnable() {
	    						
	    						@Override
	    						public void run() {
	    							Bitmap bitmap = BitmapUtils.loadBitmap(CacheManager.getCacheFile(p, CacheManager.CacheDataType.Image));
									if(view != null && bitmap != null) 
										view.setImageBitmap(bitmap);
	    						}
	    					});
	    			}catch(OutOfMemoryError e){
	    				// On OutOfMemoryError the image is simply not shown, and a collection is
	    				// requested.
	    				System.gc();
					}catch(Exception e){
						e.printStackTrace();
					}
    			}
    		});
    	}
    }
    
    /**
     * Handles three responses. Tag 1000 with a WebVideoPlayList fills the screen. Tag 1 with a
     * string appends a search page. Tag 0 with a string sets the first search page and pageCount.
     * Anything else, including null data or an unexpected type, is passed on as error code 2.
     */
    @Override
	public void RequestComplete(Object tag, Object data) {
		if (isActivityDestroyed()) return; // 已经离开
		if (data != null && requestCode == (Integer)tag) {
			if (data instanceof WebVideoPlayList) {
				TvAppContext.getInstance().sendStatEvent(this, "subThread", "flipTopicDataReady");
				final WebVideoPlayList webVideoPlayList = (WebVideoPlayList) data;
				if (handler != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							dismissLoading();
							// Page keys, page map and search keys from any earlier playlist are
							// emptied, or created if null, before the new one is shown.
							if(playListKeys != null)
								playListKeys.clear();
							else
								playListKeys = new ArrayList<String>();
							if(playListMap != null)
								playListMap.clear();
							else
								playListMap = new HashMap<String, WebVideoPlayList>();
							if(pendingTagNames != null)
								pendingTagNames.clear();
							else
								pendingTagNames = new ArrayList<String>();
							if(pendingTagValues != null)
								pendingTagValues.clear();
							else
								pendingTagValues = new ArrayList<String>();
							// The thumbnail is decoded here only as a check: if it decodes, the
							// player background is set to black. The bitmap itself is not used.
							if (overlayEnabled) {
								Bitmap bitmap = BitmapUtils.loadBitmap(webVideoPlayList.getThumbnail());
								if (bitmap != null) {
									playerLayout.setBackgroundColor(getResources().getColor(R.color.color_black));
								}
							}
							// The history list is loaded by playlist id before the lists get their
							// data, because both list views are given historyList.
							currentPlayList = webVideoPlayList;
							historyList = VodPlayListHistory.getHistoryList(webVideoPlayList.getId());
							categoryListView.setTabs(webVideoPlayList.getTabTags(), 0);
							String title = webVideoPlayList.getTitle();
							titleView.setText(title);
							// The button shadow is enabled only while a player exists.
							Utility.setViewEnabled(btnShadowView, 
									player != null);
							tagDetailTitleView.setText(title);
							tagTabView.setTabs(webVideoPlayList.getTabTags());
							// Empty tag or author lists hide both the label and the row.
							if (webVideoPlayList.getTagList().size() > 0) {
								tagsTextView.setVisibility(View.VISIBLE);
								tagsListView.setVisibility(View.VISIBLE);
								tagsListView.setTabs(webVideoPlayList.getTagList());
							} else {
								tagsTextView.setVisibility(View.GONE);
								tagsListView.setVisibility(View.GONE);
							}
							if (webVideoPlayList.getAuthorList().size() > 0) {
								authorTextView.setVisibility(View.VISIBLE);
								authorListView.setVisibility(View.VISIBLE);
								authorListView.setTabs(webVideoPlayList.getAuthorList());
							} else {
								authorTextView.setVisibility(View.GONE);
								authorListView.setVisibility(View.GONE);
							}
							String description = webVideoPlayList.getDesc();
							// Null, empty or the literal string "null" all fall back to a fixed
							// placeholder text.
							descriptionView.setText(description != null && !("".equals(description)) && !("null".equals(description)) ? webVideoPlayList.getDesc() : "暂无描述");
							if(player != null) {
								playNowButton.setData(R.drawable.fliptopic_fullscreen, getString(R.string.fliptopic_fullscreen_play), null, 0);
							} else {
								playNowButton.setData(R.drawable.fliptopic_playbtn, getString(R.string.webvideoinfo_option_toplay), null, 0);
							}
							loadImage(webVideoPlayList.getThumbnail(), thumbnailView);
							// A fastCat playlist skips the lists. It rewinds to the first entry
							// and starts playing at once, so the buttons and lists below are not
							// made visible on this path.
							if (webVideoPlayList.fastCat()) {
								webVideoPlayList.setCurrentPos(0);
								webVideoPlayList.setIndex(0, 0);
								startPlayback();
								return;
							}
							// The episode list is given the playlist's current index, and the
							// topic list slides in.
							playNowButton.setVisibility(View.VISIBLE);
							favoriteButton.setVisibility(View.VISIBLE);
							episodeListView.setData(currentPlayList, currentPlayList.getIndex(), historyList);
							topicListView.setPlayListData(currentPlayList, historyList);
							episodeListView.setVisibility(View.VISIBLE);
							topicListView.setVisibility(View.VISIBLE);
							topicListView.shiftIn();
						}
					});
				}
				return; 
			}
		} else if (((Integer)tag).intValue() == 1 && data != null && data instanceof String) {
			/**滚动页面到末尾更新*/
			final ArrayList<WebVideoPlayList> searchResults = WebVideoPlayList.parseWebvideoPlayListFromSearchJson((String) data);
			// The page is parsed on the callback's thread, and only the append and the pageIndex
			// increment run on the UI thread.
			Utility.runInUIThread(new Runnable() {
				
				@Override
				public void run() {
					pageIndex++;
					tagResultListView.appendResults(searchResults);
					dismissLoading();
				}
			});
			// resetLoading runs right here rather than in the posted runnable, so the adapter can
			// ask for more before the append has run.
			tagAdapter.resetLoading();
			return;
		} else if (((Integer)tag).intValue() == 0 && data != null && data instanceof String) {
			/**标签页面初始数据加载*/
			final ArrayList<WebVideoPlayList> searchResults = WebVideoPlayList.parseWebvideoPlayListFromSearchJson((String) data);
			JSONObject jsonObj = JsonUtil.getJsonObject((String) data);
			// pageCount rounds up. Example: total 61 with pageSize 30 gives 61 % 30 = 1, so 61 /
			// 30 + 1 = 3 pages. Total 60 gives exactly 2. A missing total gives 0, and unparsable
			// JSON leaves pageCount unchanged.
			int total = 0;
			if(jsonObj != null) {
				total = JsonUtil.getJsonInt(jsonObj, "total", 0);
				pageCount = (total % pageSize) == 0 ? (total / pageSize) : (total / pageSize + 1);
			}
			Utility.runInUIThread(new Runnable() {
				
				@Override
				public void run() {
					// After the first page, pageIndex goes from 1 to 2, so the next MoreData
					// request asks for page 2.
					pageIndex++;
					tagResultListView.setResults(searchResults);
					tagResultListView.selectItem(0);
					dismissLoading();
				}
			});
			return;
		}
		
		// Reached for null data, an unexpected data type or an unknown tag.
		RequestError(tag, 2, null);
	}

	/**
	 * For tag 1, the adapter's loading state is reset so that scrolling can request the page
	 * again. The loading indicator is then hidden on the UI thread, and the code goes to
	 * AppHelper.handleErrorCode.
	 */
	@Override
	public void RequestError(Object tag, int errcode, String message) {
		if (isActivityDestroyed()) return; // 已经离开
		if (((Integer)tag).intValue() == 1) {
			tagAdapter.resetLoading();
		}
		if (handler != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					dismissLoading();
					AppHelper.handleErrorCode(errcode);
				}
			});
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    		boolean handled = true;
    		// Search is swallowed. Volume keys still go to the framework, and a refresh of
    		// VolumeController is posted 10 ms later so it reads the level after the change.
    		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
    			return handled;
    		}
    		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
    			if (handler != null) handler.postDelayed(new Runnable() {
        			@Override
        			public void run() {
        				VolumeController.getInstance().refreshVolume();
        			}
                }, 10);
    			handled = super.onKeyDown(keyCode, event);
    		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
    			if (handler != null) handler.postDelayed(new Runnable() {
        			@Override
        			public void run() {
        				VolumeController.getInstance().refreshVolume();
        			}
                }, 10);
    			handled = super.onKeyDown(keyCode, event);
    		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
    			if (handler != null) handler.postDelayed(new Runnable() {
        			@Override
        			public void run() {
        				VolumeController.getInstance().refreshVolume();
        			}
                }, 10);
    			handled = super.onKeyDown(keyCode, event);
    		} else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
        			|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
    			// Media keys act on the full-screen controller only while it is visible. Command
    			// 1001 is sent when it reports playing and 1000 otherwise. These keys return true
    			// even when the controller is hidden.
    			if(playerController != null && playerController.getVisibility() == View.VISIBLE) {
    				if(playerController.isPlaying())
    					playerController.sendCommand(1001, null);
    				else
    					playerController.sendCommand(1000, null);
    			}
    		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
    			if(playerController != null && playerController.getVisibility() == View.VISIBLE) {
    				playerController.sendCommand(1005, true);
    			}
    		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
    			if(playerController != null && playerController.getVisibility() == View.VISIBLE) {
    				playerController.sendCommand(1004, true);
    			}
    		} else if (keyCode == KeyEvent.KEYCODE_MENU
    				|| (keyCode == KeyEvent.KEYCODE_BACK && playerController != null && playerController.getVisibility() == View.VISIBLE)) {
    			// consumed here, handled in onKeyUp
    		} else {
    			// The rest of this method routes D-pad focus between the panels. Any key not
    			// consumed by one of these checks goes to the framework at the end.
    			if (playNowButton.hasFocus()) {
    				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
    					// Up from the play button works only on TV with the inline player visible.
    					// Focus goes to the tag row, else the author row, else the overlay, and
    					// fromOverlay is set so Down and Back come back here.
    					if (player != null && playerLayout.getVisibility() == View.VISIBLE && Utility.isTV()) {
    						fromOverlay = true;
    						if (!tagsListView.isEmpty()) {
    							tagsListView.requestFocus();
    						} else if (!authorListView.isEmpty()) {
    							authorListView.requestFocus();
    						} else {
    							overlayContainer.bringToFront();
    							overlayContainer.requestFocus();
    						}
    						return true;
    					}
    				} else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
    					// Right into the topic list clears tagTabSelected, so a later Left from
    					// the list returns to the play button.
    					tagsViewFocusable = false;
    					authorViewFocusable = false;
    					tagTabSelected = false;
    					topicListView.requestFocus();
    					return true;
    				}
    			}
    			// Same Up routing as from the play button, but fromOverlay is false so focus
    			// returns to the favorite button.
    			if (favoriteButton.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_UP && player != null
    					&& playerLayout.getVisibility() == View.VISIBLE && Utility.isTV()) {
					fromOverlay = false;
					if (!tagsListView.isEmpty()) {
						tagsListView.requestFocus();
					} else if (!authorListView.isEmpty()) {
						authorListView.requestFocus();
					} else {
						overlayContainer.bringToFront();
						overlayContainer.requestFocus();
					}
					return true;
    			}
    			// While the overlay has focus, Up and Left are consumed so focus cannot leave in
    			// those directions.
    			if (overlayContainer.hasFocus()) {
    				// Right goes to the tag tab when it has tabs, or straight to the topic list
    				// once tagTabFocusPending is set; tagTabSelected is always set true here.
    				if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
    					tagsViewFocusable = false;
    					authorViewFocusable = false;
    					if (!tagTabView.isEmpty()) {
    						tagTabSelected = true;
    						if (tagTabFocusPending) {
    							topicListView.requestFocus();
    						} else {
    							tagTabView.requestFocus();
    						}
    						return true;
    					}
    					tagTabSelected = true;
    					topicListView.requestFocus();
    					return true;
    				}
    				// Down tries the author row first, then the tag row, then the button that
    				// focus came up from. Up from the buttons tries the tag row first.
    				if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
    					if (!authorListView.isEmpty()) {
    						authorListView.requestFocus();
    						return true;
    					} else if (!tagsListView.isEmpty()) {
    						tagsListView.requestFocus();
    						return true;
    					} else if(fromOverlay) {
    						playNowButton.requestFocus();
    						return true;
    					} else {
    						favoriteButton.requestFocus();
    						return true;
    					}
    				}
    				if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
    					return true;
    				}
    			}
    			// Down from the tag tab goes into the topic list.
    			if(tagTabView.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
    				topicListView.requestFocus();
    				return true;
    			}
    			// Left from the topic list tries, in order: a focusable author row, a focusable
    			// tag row, and then, with the inline player showing on TV, the overlay when focus
    			// came in from the tag tab, else the play button. Example: player visible and
    			// tagTabSelected true sets tagTabFocusPending and focuses the overlay.
    			if(topicListView.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
    				if (authorViewFocusable && !authorListView.isEmpty()) {
						authorListView.requestFocus();
					} else if (tagsViewFocusable && !tagsListView.isEmpty()) {
						tagsListView.requestFocus();
					} else if (player != null && playerLayout.getVisibility() == View.VISIBLE && Utility.isTV()) {
						if(tagTabSelected) {
							tagTabFocusPending = true;
	    					overlayContainer.requestFocus();
						} else {
							playNowButton.requestFocus();
						}
					} else {
						playNowButton.requestFocus();
					}
    				return true;
    			}
    			// Left from the episode list goes back to the topic list.
    			if(episodeListView.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
    				topicListView.requestFocus();
    				return true;
    			}
    			// Up from the tag row goes to the author row if it has tabs, else to the overlay
    			// brought to the front. Down returns to the originating button.
    			if(tagsListView.hasFocus()) {
    				if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
    					if (!authorListView.isEmpty()) {
    						authorListView.requestFocus();
    					} else {
    						overlayContainer.bringToFront();
    						overlayContainer.requestFocus();
    					}
    					return true;
    				}
    				if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
    					if (fromOverlay){
    						playNowButton.requestFocus();
    					} else {
    						favoriteButton.requestFocus();
    					}
    					return true;
    				}
    			}
    			// Up from the author row is handled only with the inline player visible on TV. In
    			// any other case the key falls through to the checks below and then to the
    			// framework.
    			if(authorListView.hasFocus()) {
    				if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
    					if (player != null && playerLayout.getVisibility() == View.VISIBLE && Utility.isTV()) {
    						overlayContainer.bringToFront();
    						overlayContainer.requestFocus();
    						return true;
    					}
    				} else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
    					// Down from the author row goes to the tag row if it has tabs, else to the
    					// originating button.
    					if (!tagsListView.isEmpty()) {
    						tagsListView.requestFocus();
    						return true;
    					} else if(fromOverlay){
    						playNowButton.requestFocus();
    						return true;
    					} else {
    						favoriteButton.requestFocus();
    						return true;
    					}
    				}
    			}
    			// In the search page, Right from the categories moves into the results only when
    			// there are any, but is always consumed. Left is swallowed.
    			if (categoryListView.hasFocus()) {
    				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
    					if (tagResultListView.getCount() > 0)
    						tagResultListView.requestFocus();
    					return true;
    				}
    				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
    					return true;
    				}
    			}
    			// Left from the results goes back to the categories and is reported as handled.
    			if (tagResultListView.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
    				categoryListView.requestFocus();
    			} else {
    				handled = super.onKeyDown(keyCode, event);
    			}
    		}
    	return  handled;
	}
    

    /**
     * Called by ObserverManager for the names registered in onCreate, possibly off the UI thread,
     * so view work is posted. Nothing happens once the activity is finishing.
     */
    @Override
	public void notify(String name, Object sender, final Object data) {
    	if (isFinishing()) return;
		// data is the index of the topic entry. The episode list gets that entry's episodes and
		// its stored selectedIndex is selected, then the list is shown and the topic list slides
		// out.
		if ("notify_fliptopic_show_episode_listview".equals(name) && data != null) {
			Utility.runInUIThread(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					episodeListView.setData(currentPlayList, Utility.parseInt(data), historyList);
					episodeListView.selectItem(episodeListView.selectedIndex);
					episodeListView.setShown(true, true);
					topicListView.shiftOut();
				}
			});
		} else if ("notify_fliptopic_hide_episode_listview".equals(name)) {
			// Hiding clears ready and resets the episode selection to 0 before the list is hidden.
			Utility.runInUIThread(new Runnable() {
				
				@Override
				public void run() {
					episodeListView.ready = false;
					episodeListView.selectedIndex = 0;
					episodeListView.setShown(false, true);
				}
			});
		} else if ("notify_fliptopic_listview_high_light_single".equals(name)) {
			// Dimming and restoring the topic list items are both delayed by 100 ms.
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						topicListView.setItemsDimmed(true);
					}
				}, 100);
			}
		} else if ("notify_fliptopic_listview_restore_all_opacity".equals(name)) {
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						topicListView.setItemsDimmed(false);
					}
				}, 100);
			}
		} else if ("notify_fliptopic_playitem_recent".equals(name) && data != null) {
			// A recently played item moves the selection back to the playlist's current position.
			refreshSelection();
    	} else if ("notify_fliptopic_playhistory_update".equals(name) && data != null) {
    		// History entries are added on the UI thread, where the list views read historyList.
    		if (handler != null) {
    			handler.post(new Runnable() {
    				
    				@Override
    				public void run() {
    					addHistory(data);
    				}
    			});
    		}
    	} else if ("notify_fliptopic_playwebvideolist_complete".equals(name)) {
    		// When the whole playlist finishes, focus returns to the play button and the playlist
    		// is rewound to its first entry.
    		if (playNowButton != null)
    			playNowButton.requestFocus();
        	if (currentPlayList != null)
        		currentPlayList.setIndex(0, 0);
    	} else if ("notify_fliptopic_currentplayitem_changed".equals(name)) {
    		// Only while a player exists: the button switches to the full-screen label and the
    		// lists follow the new current item.
    		if (handler != null && player != null && data != null) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						playNowButton.setData(R.drawable.fliptopic_fullscreen, getString(R.string.fliptopic_fullscreen_play), null, 0);
						refreshSelection();
					}
				});
			}
    	} else if ("notify_fliptopic_readytoplay".equals(name)) {
    		// Replaces the 50% black background that startPlayback set while loading.
    		if (handler != null) {
    			handler.post(new Runnable() {

					@Override
					public void run() {
						playerLayout.setBackgroundColor(getResources().getColor(R.color.color_black));
					}
				});
    		}
    	}
	}
    
    /**
     * Moves the topic list and episode list to the playlist's current index and sub-index. The
     * work is posted twice, so it runs after the messages already queued and any they queue, and
     * every hop re-checks the handler and views because onDestroy nulls them.
     */
    final void refreshSelection() {
    	if(handler != null) 
    		handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(handler != null) 
						handler.post(new Runnable() {
							
							@SuppressLint("NewApi")
							@Override
							public void run() {
								if(currentPlayList != null && topicListView != null && episodeListView != null && handler != null) {
									PlayList curList = currentPlayList.getPlayList(currentPlayList.getIndex());
									if(curList != null) {
										// Example: with index 3, sub-index 2 and five episodes in
										// entry 3, the topic list selects 3 and slides out, and
										// the episode list is shown and selects 2. A
										// single-episode entry only selects topic item 3.
										if(curList.size() > 1) {
											episodeListView.selectedIndex = currentPlayList.getSubIndex();
											episodeListView.ready = false;
											topicListView.selectItem(currentPlayList.getIndex());
											topicListView.shiftOut();
											episodeListView.setShown(true, false);
											episodeListView.setData(currentPlayList, currentPlayList.getIndex(), historyList);
											episodeListView.selectItem(currentPlayList.getSubIndex());
										} else {
											topicListView.selectItem(currentPlayList.getIndex());
										}
										// A further post refreshes both lists. The episode list is
										// marked ready only if it ended up visible.
										if(handler != null) {
											handler.post(new Runnable() {
												
												@Override
												public void run() {
													if (handler != null) {
														if (episodeListView != null) {
															episodeListView.refresh();
															if (episodeListView.getVisibility() == View.VISIBLE) {
																episodeListView.ready = true;
															}
														}
														if (topicListView != null) {
															topicListView.refreshItemStates();
														}
													}
												}
											});
										}
									}
								}
							}
						});
				}
			});
    }
    
    /**
     * Appends a VodPlayListHistory only when it belongs to the shown playlist and no entry with
     * the same id, itemId and episodeId is already in the list. Any other object is ignored, as is
     * everything before the first playlist has loaded.
     */
    public final void addHistory(Object history) {
        if (historyList != null && history != null) {
       	 	VodPlayListHistory h = null;
            if (history instanceof VodPlayListHistory)
                h = (VodPlayListHistory)history;
            if (h != null && currentPlayList != null && currentPlayList.getId() == h.id) {
                boolean alreadyIn = false;
                for (VodPlayListHistory o : historyList) {
                    if (o.id == h.id && o.itemId == h.itemId && o.episodeId == h.episodeId) {
                    	alreadyIn = true;
                        break;
                    }
                }
                if (!alreadyIn) {
               		historyList.add(h);
                }
            }
        }
    }
    
    /**
     * At the end of the media, the position is reset to 0 and the playlist goes back to
     * startPlayback or to the playback activity.
     */
    @Override
    public void onMediaEnd() {
    	if (currentPlayList != null) {
    		currentPlayList.setCurrentPos(0);
    		if(overlayEnabled)
    			startPlayback();
    		else
    			ObserverManager.getInstance().notify("notify_playactivity_begin", null, currentPlayList);
		}
    }
    
	@Override
	public boolean isSupportBrightness() {
		return false;
	}
    
	/**
	 * True enlarges the player to the size of the content view; if the player is hidden, it is
	 * only started, and a later call enlarges it. False shrinks it back to the inline box. Both
	 * directions do nothing until a player and its layout exist.
	 */
	final void setFullscreen(boolean fullscreen) {
		if (player == null || playerLayout == null)
			return;
		if (fullscreen) {
			setViewsClickable(false);
			if (playerLayout.getVisibility() != View.VISIBLE) {
				startPlayback();
			} else {
				View contentView = findViewById(android.R.id.content);
				if(contentView != null) {
					int width = contentView.getWidth();
					int height = contentView.getHeight();
					// If the content view has not been measured yet, the player keeps its inline
					// size.
					if (width <= 0 || height <= 0) {
						return;
					}
					playerLayout.setBackgroundColor(getResources().getColor(R.color.color_black));
					// The full-screen controller is inflated once and attached to the existing
					// player, and is reused on later calls.
					if (playerController == null) {
						playerController = (PlayerController)LayoutInflater.from(FlipTopicActivity.this)
				    			.inflate(R.layout.playerui_layout, null);
						playerController.setPlayerCore(player);
						playerLayout.addView(playerController,
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					}
					playerController.setVisibility(View.VISIBLE);
					overlayPlayerController.setVisibility(View.GONE);
					// Margins are zeroed and the exact content size is applied, then the overlay
					// controller is told that size too.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					params.width = width;
					params.height = height;
					playerLayout.setLayoutParams(params);
					overlayPlayerController.updateLayoutSize(width, height);
			    	// The full-screen controller becomes the player's status listener until the
			    	// player shrinks back.
			    	player.setStatusListener(playerController);
				}
			}
		} else {
			setViewsClickable(true);
			// Leaving full screen resumes a paused player and updates the controller to Playing
			// before it is hidden.
			if (player != null && player.paused) {
				player.resume();
				playerController.onStatusChanged(PlayerStatus.Playing);
			}
			playerController.setVisibility(View.GONE);
			overlayPlayerController.setVisibility(View.VISIBLE);
			// The inline box is 488 x 275 dp with a 104 dp top margin. onStart uses the same
			// dimensions.
			int width = getResources().getDimensionPixelSize(R.dimen.dp_488);
			int height = getResources().getDimensionPixelSize(R.dimen.dp_275);
			int topMargin = getResources().getDimensionPixelSize(R.dimen.dp_104);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.topMargin = topMargin;
			playerLayout.setLayoutParams(params);
			overlayPlayerController.updateLayoutSize(width, height);
	    	player.setStatusListener(overlayPlayerController);
		}
	}

	/**
	 * Enables or disables clicks on the small player, the overlay and both buttons, so they are
	 * inert while the player fills the screen.
	 */
	private void setViewsClickable(boolean b) {
		if(playerLayout != null)
			playerLayout.setClickable(b);
		if(playNowButton != null)
			playNowButton.setClickable(b);
		if(overlayContainer != null)
			overlayContainer.setClickable(b);
		if(favoriteButton != null)
			favoriteButton.setClickable(b);
	}

	
	/**
	 * Shows the player layout. On the first call it creates the PlayerManager, shares it with both
	 * controllers, opens the playlist and starts it. On later calls it passes the current playlist
	 * to the existing player. Without a layout or a playlist it does nothing.
	 */
	final void startPlayback() {
    	if (playerLayout == null || currentPlayList == null) 
    		return;
		// The half-black background is set only when the layout was hidden; the readytoplay
		// notification later turns it fully black.
		if (playerLayout.getVisibility() != View.VISIBLE) {
			playerLayout.setBackgroundColor(getResources().getColor(R.color.color_black_50));
		}
		playerLayout.setVisibility(View.VISIBLE);
		if (player == null) {
			// Without a start item no player is created, though the layout stays visible.
			PlayItem startItem= currentPlayList.getStartItem();
			if(startItem != null) {
				StatReporter.onSessionEvent(startItem.getSessionId(), 
						SessionEvent.WillPlay, 
						SessionEventType.Play_VodPlayList, 
						startItem, 
						currentPlayList);
				PlayerView playerView = (PlayerView)playerLayout.findViewById(R.id.PlayerView);
				player = new PlayerManager(this, this, playerView);
				overlayPlayerController.setController(player);
				if (playerController != null) {
					playerController.setPlayerCore(player);
				}
				player.open(currentPlayList, overlayPlayerController);
				player.startPlayer();
			}
		} else {
			// Callers set the index on currentPlayList before calling this, and the existing
			// player is given the playlist again.
			player.setPlayList(currentPlayList);
		}
    }
	
	/**
	 * A paused player resumes when the window regains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && player != null) {
			player.resume();
		}
	}
	/**
	 * Reports every key event, both down and up. The statistics hook can consume it by returning
	 * true; otherwise the player extension, then a visible full-screen controller, get it before
	 * normal dispatch reaches onKeyDown and onKeyUp.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		Map<String, Object> extra = new HashMap<String, Object>();
		extra.put("action", event.getAction());
		extra.put("keyCode",  event.getKeyCode());
		Object result = TvAppContext.getInstance().sendStatEventWithMap(this, "keyEvent", "flipTopic", extra);
		if(result != null && result instanceof Boolean && ((Boolean)result)) {
			return true;
		}
		if(player != null && player.getPlayerExtension() != null && player.getPlayerExtension().handleKeyEvent(event)) {
			return true;
		}
		if(playerController != null && playerController.getVisibility() == View.VISIBLE && playerController.handleKeyEvent(event))
			return true;
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Each touch is reported before normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		TvAppContext.getInstance().sendStatEvent(this, "touchEvent", "flipTopic", new String[]{"ev"}, new Object[]{ev});
		return super.dispatchTouchEvent(ev);
	}
	
    /**
     * The player is told about the pause so it can react.
     */
    @Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			player.onActivityPause(this);
		}
	}

	/**
	 * A live player is told about the restart. Otherwise, if playback had been requested in inline
	 * mode, the released player is dropped, both controllers are detached, any full-screen layout
	 * is shrunk back, and a fresh player is started 500 ms later unless one already exists by
	 * then.
	 */
	@Override
    protected void onStart() {
		super.onStart();
		if (player != null && !player.isReleased()) {
			player.onActivityRestart(this);
		} else if (needsRestart && overlayEnabled) {
			if(handler != null) {
				if (player != null)
					player = null;
				
				if (overlayPlayerController != null)
					overlayPlayerController.setController((PlayerManager)null);
				if (playerController != null)
					playerController.setPlayerCore((PlayerManager)null);
				// Same shrink as setFullscreen(false), without resuming a player.
				if (playerController != null && playerController.getVisibility() == View.VISIBLE) {
					setViewsClickable(true);
					playerController.setVisibility(View.GONE);
					overlayPlayerController.setVisibility(View.VISIBLE);
					int width = getResources().getDimensionPixelSize(R.dimen.dp_488);
					int height = getResources().getDimensionPixelSize(R.dimen.dp_275);
					int topMargin = getResources().getDimensionPixelSize(R.dimen.dp_104);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
					params.topMargin = topMargin;
					playerLayout.setLayoutParams(params);
					overlayPlayerController.updateLayoutSize(width, height);
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (player == null)
							startPlayback();
					}
				}, 500);
			}
		}
	}

    /**
     * The playback position is saved under "position" only while the manager holds an actual
     * player.
     */
    @Override
	public void onSaveInstanceState(Bundle outState) {
		if (player != null && player.hasPlayer()) {
			outState.putInt("position", player.getPosition());
		}
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Back is handled by priority. Focus in the search results returns to the categories. An open
	 * search page is closed. A visible full-screen controller gets Back first, and if it does not
	 * handle it, full screen is left. With a player active, focus steps back toward the buttons,
	 * and Back on a button starts the exit prompt. Menu toggles the full-screen controller's
	 * panel.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean retValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Utility.isTV() && tagResultListView.hasFocus()) {
				categoryListView.requestFocus();
				return retValue;
			} else if (tagSearchLayout.getVisibility() == View.VISIBLE) {
				tagSearchLayout.setVisibility(View.GONE);
    			TvAppContext.getInstance().sendStatEvent(this, "lifeCircleView", "hideTagSearchView");
    			if (returnToTags) {
    				tagsListView.requestFocus();
    			} else {
					authorListView.requestFocus();
				}
    			if (PlayerManager.getInstance() != null)
    				PlayerManager.getInstance().resume();
    			if (needsRestart) {
					refreshSelection();
				}
    			tagAdapter.resetLoading();
    			tagAdapter.clear();
    			dismissLoading();
				return retValue;
			} else if(playerController != null && playerController.getVisibility() == View.VISIBLE) {
				if (!playerController.handleBackKey())
					setFullscreen(false);
				return retValue;
			} else if (Utility.isTV() && player != null && playNowButton.getTitle().equals(getString(R.string.fliptopic_fullscreen_play))) {
				if (playNowButton.hasFocus() || favoriteButton.hasFocus()) {
					onExitPressed();
					return retValue;
				}
				else if(authorListView.hasFocus() || tagsListView.hasFocus()) {
					// From a row, Back returns to the button that focus came up from.
					if(fromOverlay) {
						playNowButton.requestFocus();
					} else {
						favoriteButton.requestFocus();
					}
					return retValue;
				}
				else if(topicListView.hasFocus()) {
					// From the topic list, Back goes to the tag tab when it has tabs, else to the
					// play button.
					if(!tagTabView.isEmpty()) {
						tagTabView.requestFocus();
					} else {
						playNowButton.requestFocus();
					}
					return retValue;
				}
				else if(overlayContainer.hasFocus() || tagTabView.hasFocus()) {
					playNowButton.requestFocus();
					return retValue;
				}
			} else if (!Utility.isTV() && player != null && playNowButton.getTitle().equals(getString(R.string.fliptopic_fullscreen_play))) {
				// Off TV, Back with an active player always goes to the exit prompt.
				onExitPressed();
				return retValue;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu toggles the controller panel only while full screen is showing.
			if(playerController != null && playerController.getVisibility() == View.VISIBLE) {
				playerController.togglePanel();
				return retValue;
			}
		}
		// Any key not handled above, including Back with no player, goes to the framework.
		retValue = super.onKeyUp(keyCode, event);
		return retValue;
	}
	
	/**
	 * Needs two presses to exit. The first shows a toast and sets exitPending for 2100 ms on a
	 * daemon Timer. A second press inside that window cancels the toast and posts exitRunnable.
	 * Pending exit runnables are removed first, so only one is ever queued.
	 */
	private void onExitPressed() {
		if (handler != null) {
			handler.removeCallbacks(exitRunnable);
			if (!exitPending) {
				exitPending = true;
				showToast(getString(R.string.player_exit_toasttip), Gravity.BOTTOM);
				new Timer(true).schedule(new TimerTask() {
					@Override
					public void run() {
						exitPending = false;
					}
				}, 2100);
			} else {
				if (toast != null) {
	    			toast.cancel();
	    			toast = null;
	    		}
				handler.post(exitRunnable);
			}
		}
	}
	
	/**
	 * Clears the pending flag and stops the player, then finishes after 100 ms unless the activity
	 * is already finishing.
	 */
	private Runnable exitRunnable = new Runnable() {

		@Override
		public void run() {
			exitPending = false;
			if (player != null)
				player.stopPlayer();
			if (handler != null && !isFinishing()) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 100);
			}
		}
	};
	
	/**
	 * True when focus entered the topic list from the overlay or tag tab, false when it came from
	 * the play button; Left from the topic list uses it to pick its target.
	 */
	private boolean tagTabSelected;
}
