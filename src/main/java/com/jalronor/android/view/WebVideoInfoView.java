/*
 * Info panel for one web video. setVideo fills the text rows, the actor and director tag rows and
 * the action buttons, then asks WebDataApi for up to six related items and appends a "more" tile
 * for the grid. Clicks on buttons, tags and related items are forwarded to the hosting
 * WebVideoActivity and act only when the view's Context is that activity. The views are looked up
 * in onFinishInflate, which must run before setVideo. While attached, the panel listens for a
 * paid-state notice and rebuilds the play buttons, and focusSearch steers remote-control focus
 * between the tag rows, buttons, grid and the activity's left widget.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.adapter.WebVideoInfoRelatedAdapter;
import com.jalronor.android.activity.WebVideoActivity;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.TopicItem;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.partner.CibnPaidItem;
import com.jalronor.android.partner.VooleInfo;
import com.jalronor.android.view.widget.CustomGridView;
import com.jalronor.android.view.widget.TabHorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class WebVideoInfoView extends RelativeLayout implements MRObserver {

	private TabHorizontalListView actorTags = null;
	private TabHorizontalListView directorTags = null;
	private View directorLayout = null;
    private View actorLayout = null;
    private TextView typeLabel = null;
	private TextView introText = null;
	private TextView areaText = null;
	private TextView pubTimeText = null;

	/**
	 * Public so callers can reach the related grid directly; requestRelatedFocus only changes its
	 * left neighbour.
	 */
	public CustomGridView relatedList = null;

	private WebVideoInfoButton playButton = null;
	private WebVideoInfoButton latestButton = null;
	private WebVideoInfoButton episodeButton = null;
	private WebVideoInfoButton favButton = null;
	
	private View areaLayout = null;
	/**
	 * Video last passed to setVideo. The click listener, the update methods and notify all read it
	 * and return early while it, or its info, is null.
	 */
	private WebVideo video = null;
	
	/**
	 * One listener shared by all four action buttons. The clicked view's tag, parsed as an int, is
	 * sent as a stat event and then handed to WebVideoActivity.onActionClicked, which decides the
	 * action.
	 */
	private OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public final void onClick(View v) {
			if (video == null || video.getVideoInfo() == null)
				return;
			int tag = Utility.parseInt(v.getTag());
			Context context = getContext();
			if (context == null || !(context instanceof WebVideoActivity))
				return;
			
			TvAppContext.getInstance();
            TvAppContext.sendStatEvent("click", "btnClick", new String[]{"tag"}, new Object[]{tag});
			((WebVideoActivity)context).onActionClicked(tag);
		}
	};
	
	/**
	 * Sends a stat event naming whichever action button gained focus. A view that matches none of
	 * the four buttons sends an empty status.
	 */
	private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                String status = "";
                if (v == null) {
                	status = "";	
                }
                else if (v == playButton) {
                	status = "playNowFocused";
                }
                else if (v == latestButton) {
                	status = "playLatestFocused";
                }
                else if (v == episodeButton) {
                	status = "episodeFocused";
                }
                else if (v == favButton) {
                	status = "favFocused";
                }
                TvAppContext.getInstance();
                TvAppContext.sendStatEvent(getContext(), "viewStatus", status);
            }
        }
    };
	
	public WebVideoInfoView(Context context) {
		super(context);
	}
	
	public WebVideoInfoView(Context context, AttributeSet attris) {
		super(context, attris);
	}
	
	public WebVideoInfoView(Context context, AttributeSet attris, int defautStyle) {
		super(context, attris, defautStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			typeLabel = (TextView) findViewById(R.id.Label);
            introText = (TextView) findViewById(R.id.Desc);
            areaLayout = findViewById(R.id.AreaLayout);
			areaText = (TextView) findViewById(R.id.Area);
			pubTimeText = (TextView) findViewById(R.id.PubTime);
			
			directorLayout = findViewById(R.id.DirectorLayout);
            actorLayout = findViewById(R.id.ActorLayout);
            
			actorTags = (TabHorizontalListView)findViewById(R.id.ActorTags);
			actorTags.setTabMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_20), getResources().getDimensionPixelSize(R.dimen.dp_20), R.layout.topic_tag_tabitem_view_layout);
			actorTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
                    // The actor is looked up in the current video held by WebVideoContext, not in
                    // this.video. The position is bounds-checked against the actors list, and an
                    // empty name opens nothing.
                    WebVideo video = WebVideoContext.shareInstance.getCurrentWebVideo();
                    WebVideoInfo info = (video == null ? null : video.getVideoInfo());
                    if(info != null && info.actors != null && position >= 0 && position < info.actors.size()) {
                        TvAppContext.getInstance();
                        TvAppContext.sendStatEvent("click", "actorTagsClick", new String[]{"name","pos"}, new Object[]{info.actors.get(position),position});
                        String name = info.actors.get(position);
                        if (!Utility.stringIsEmpty(name)) {
                            Context context = getContext();
                            WebVideoActivity activity = (context != null && context instanceof WebVideoActivity ? (WebVideoActivity)context : null);
                            if(activity != null){
                                Utility.LogD("Debug", "searchActor" + name);
                                activity.showStarView(name);
                            }
                        }
                    }
                }
                
            });
			
			directorTags = (TabHorizontalListView)findViewById(R.id.DirectorTags);
			directorTags.setTabMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_20), getResources().getDimensionPixelSize(R.dimen.dp_20), R.layout.topic_tag_tabitem_view_layout);
			directorTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
                    // Same lookup as the actor row but against the directors list; the chosen name
                    // also goes to showStarView.
                    WebVideo video = WebVideoContext.shareInstance.getCurrentWebVideo();
                    WebVideoInfo info = (video == null ? null : video.getVideoInfo());
                    if(info != null && info.directors != null && position >= 0 && position < info.directors.size()) {
                        TvAppContext.getInstance();
                        TvAppContext.sendStatEvent("click", "directorTagsClick", new String[]{"name","pos"}, new Object[]{info.directors.get(position),position});
                        String name = info.directors.get(position);
                        if (!Utility.stringIsEmpty(name)) {
                            Context context = getContext();
                            WebVideoActivity activity = (context != null && context instanceof WebVideoActivity ? (WebVideoActivity)context : null);
                            if(activity != null){
                                Utility.LogD("Debug", "searchActor" + name);
                                activity.showStarView(name);
                            }
                        }
                    }
                }
            });
			
			playButton = (WebVideoInfoButton) findViewById(R.id.WebVideoInfoPlayBtn);
			latestButton = (WebVideoInfoButton) findViewById(R.id.WebVideoInfoLatestBtn);
			episodeButton = (WebVideoInfoButton) findViewById(R.id.WebVideoInfoEpisodeBtn);
			favButton = (WebVideoInfoButton) findViewById(R.id.WebVideoInfoFavBtn);
			relatedList = (CustomGridView) findViewById(R.id.WebVideoInfoRelatedList);
			relatedList.setUpView(playButton);
			relatedList.setCellMetrics(getResources().getDimensionPixelSize(R.dimen.dp_132),
                    getResources().getDimensionPixelSize(R.dimen.dp_246),
                    getResources().getDimensionPixelSize(R.dimen.dp_16),
                    getResources().getDimensionPixelSize(R.dimen.dp_112),
                    getResources().getDimensionPixelSize(R.dimen.dp_162));
			relatedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
                    Utility.LogD("Debug", "onItemClick " + position);
                    // The cast relies on every grid item being a TopicItem, which holds for the
                    // list that setVideo builds, including its "more" tile.
                    TopicItem item = (TopicItem)relatedList.getItem(position);
                    if (item != null) {
                        Context context = getContext();
                        WebVideoActivity activity = (context != null && context instanceof WebVideoActivity ? (WebVideoActivity)context : null);
                        if (activity != null) {
                        	TvAppContext.getInstance();
                            TvAppContext.sendStatEvent("click", "recommendVideo", new String[]{"id","name","pos"}, new Object[]{item.id, item.name, position});
                            // Three kinds of related item: a web video opens by id, which must be
                            // positive; the synthetic "more" tile is recognised by its icon
                            // string; anything else goes to TileNavigator.
                            if(item.topicItemType == TopicItem.TopicItemType.TOPICWEBVIDEO.ordinal()) {
                                // An id that parses to zero or less opens nothing.
                                int videoid = Utility.parseInt(item.data);
                                if (videoid > 0)
                                    activity.openVideo(videoid, "videoinfo_related");
                            } else if(String.valueOf(R.drawable.videoinfo_morevideo).equals(item.icon)) {
                                activity.showRecommendHint();
                            } else {
                                TileNavigator.dispatchTopicItem(getContext(), item, "videoinfo_related", activity.getVideoId());
                            }
                        }
                    }
                }
            });
			// The adapter is sized from the grid's cell width, cell height and column count, so
			// setCellMetrics must be called before this line.
			relatedList.setGridAdapter(new WebVideoInfoRelatedAdapter(relatedList.getCellWidth(), relatedList.getCellHeight(), relatedList.getColumnCount()));
			
			// Every action button reports focus changes, so the focus stat covers all four
			// buttons.
			if (playButton != null)
				playButton.setOnFocusChangeListener(focusChangeListener);
			if (latestButton != null)
				latestButton.setOnFocusChangeListener(focusChangeListener);
			if (episodeButton != null)
				episodeButton.setOnFocusChangeListener(focusChangeListener);
			if (favButton != null)
				favButton.setOnFocusChangeListener(focusChangeListener);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
	    // Adding the observer on attach and removing it on detach means notify only runs while the
	    // panel is in a window.
	    ObserverManager.getInstance().addObserver("notify_paidstate_changed", this);
	    super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
	    ObserverManager.getInstance().removeObserver(this);
	    super.onDetachedFromWindow();
	}
	
	/**
	 * Only sets the view the related grid treats as its left neighbour; focus itself is not moved
	 * here.
	 */
	public final void requestRelatedFocus(View view){
		if(relatedList!=null) {
			relatedList.setLeftView(view);
		}
	}
	
	public final void setVideo(WebVideo video) {
		// The field is stored even when it is null or has no info, so later clicks and updates see
		// the new value and return early instead of acting on the previous video.
		this.video = video;
		if (video == null || video.getVideoInfo() == null)
			return;
		WebVideoInfo info = video.getVideoInfo();
		
		// Area, publish time and type are each hidden when empty and otherwise formatted into
		// their string resource. checkNullString guards each format argument, and areaLayout is
		// hidden only when all three are empty.
		areaText.setVisibility(Utility.stringIsEmpty(info.area)?View.GONE:View.VISIBLE);
		areaText.setText(String.format(getResources().getString(R.string.webvideoinfo_area_text), Utility.checkNullString(info.area)));
		pubTimeText.setVisibility(Utility.stringIsEmpty(info.pubTime)?View.GONE:View.VISIBLE);
        pubTimeText.setText(String.format(getResources().getString(R.string.webvideoinfo_pubtime_text), Utility.checkNullString(info.pubTime)));
        typeLabel.setVisibility(Utility.stringIsEmpty(info.type)?View.GONE:View.VISIBLE);
        typeLabel.setText(String.format(getResources().getString(R.string.webvideoinfo_tag_text), Utility.checkNullString(info.type)));
        areaLayout.setVisibility(Utility.stringIsEmpty(info.area) && Utility.stringIsEmpty(info.pubTime) && Utility.stringIsEmpty(info.type)?View.GONE:View.VISIBLE);
        introText.setText(info.intro);

		if(info.actors!=null && info.actors.size()>0) {
			actorLayout.setVisibility(View.VISIBLE);
			actorTags.setTabs(info.actors);
		} else{
			actorLayout.setVisibility(View.GONE);
		}
		
		if(info.directors!=null && info.directors.size()>0) {
			directorLayout.setVisibility(View.VISIBLE);
			directorTags.setTabs(info.directors);
		} else{
			directorLayout.setVisibility(View.GONE);
		}

		// Counts the visible rows among the area, actor and director layouts to size the intro.
		// For example, 0 rows gives 6 lines, 1 gives 5 and 2 gives 4, but 3 rows gives 2 lines
		// rather than 3.
		final int count = (areaLayout.getVisibility()==View.VISIBLE?1:0)+(actorLayout.getVisibility()==View.VISIBLE?1:0)+(directorLayout.getVisibility()==View.VISIBLE?1:0);
		if(count==3){
			introText.setMaxLines(2);
		} else{
			introText.setMaxLines(6-count);
		}
		
		// The id sent with the request is compared with the obj each callback receives, so a reply
		// for a video that is no longer shown is dropped.
		final int id = this.video.id;
        WebDataApi.requestTopicsItemList(AppSettings.buildMoreVideoUrlWithSize(id, 6), new AsyncRequest() {
            @Override
            public final void RequestComplete(Object obj, final Object data) {
                int videoId = (Integer)obj; 
                if (videoId == id && data != null && data instanceof List<?>) {
                    // The grid is rebuilt on the UI thread because setItems changes views.
                    Utility.runInUIThread(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public final void run() {
                            List<TopicItem> list = (List<TopicItem>) data;
                            if (list != null) {
                                // The extra tile stores the more-video drawable id as its icon
                                // string, which is the value the grid click handler compares to
                                // recognise it.
                                TopicItem item = new TopicItem();
                                item.icon = String.valueOf(R.drawable.videoinfo_morevideo);
                                item.name =  getContext().getString(R.string.videoinfo_recommend);
                                ArrayList<Object> items = new ArrayList<Object>();
                                // Keeps at most six results and then appends the tile. For
                                // example, 9 results give 7 items, 2 results give 3, and an empty
                                // list leaves only the tile.
                                for (int i = 0; i < Math.min(6, list.size()); i++) {
                                	items.add(list.get(i));
                                }
                                items.add(item);
                                if (relatedList != null) {
                                	relatedList.setItems(items);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void RequestError(Object obj, int errorCode, String message) {
                int videoId = (Integer)obj; 
                if (videoId == id) {

                }
            }
        }, id, true);
		
		
		// Listeners are reattached on every call, and then the three update methods set the button
		// labels from the new info.
		playButton.setOnClickListener(buttonClickListener);
		latestButton.setOnClickListener(buttonClickListener);
		episodeButton.setOnClickListener(buttonClickListener);
		favButton.setOnClickListener(buttonClickListener);
		
		updatePlayButtons();
		
		updateEpisodeButton();
		
		updateFavButton();
		
		Context context = getContext();
        WebVideoActivity activity = (context != null && context instanceof WebVideoActivity ? (WebVideoActivity)context : null);
        // The play button takes focus unless the star view is showing, so an open star view keeps
        // focus.
        if (activity != null && playButton != null) {
            if (!activity.isStarViewShowing()) {
                playButton.requestFocus();
            }
        } 
	}
	
	public final void updateEpisodeButton() {
        if (video == null || video.getVideoInfo() == null)
            return;
        WebVideoInfo info = video.getVideoInfo();
		episodeButton.setData(R.drawable.videoinfo_episodebtn, getContext().getString(R.string.videoinfo_episode), null, 3);
		// Single videos have no episode list, so the episode button is hidden for them.
		episodeButton.setVisibility(info.isSingle() ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Picks the play and latest button contents in one of three cases: offline, paid content not
	 * yet paid, or normal play.
	 */
	public final void updatePlayButtons() {
	    
	    if (video == null || video.getVideoInfo() == null)
            return;
	    String playTitle = null;
        String lastUpdateTitle = null;
        String playTextString = null;
        String lastUpdateTextString = null;

        WebVideoInfo info = video.getVideoInfo();
        // Offline video: the play button shows the offline label with no subtitle, and the latest
        // button is hidden because its label stays null.
        if (info.isVideoOffline()) {
            lastUpdateTextString = null;
            playTextString = info.getVideoOfflineLable();
        }
        else {
            WebVideoItem item = info.getNextPlayItemCocos2d(true);
            // Unpaid paid content: the latest button becomes a buy button and the method returns
            // here, so the normal-play labels below never overwrite these buttons.
            if (info.paidContent != null && !info.paidContent.isPaid()) {
            	String subtitle = null;
                int buttonId = 0;
                if (info.isSingle()) {
                    subtitle = null;
                    buttonId = R.string.preview;
                }
                else {
                    WebPlayHistory history = WebPlayHistory.getHistory(info.id);
                    
                    // For a series, the next item is kept only when there is play history and the
                    // item carries paidContent. Otherwise the item falls back to firstEpisode and
                    // then to recommond.
                    if (history == null || item == null || item.paidContent == null)
                        item = null;
                    if (item == null && info.firstEpisode != null) {
                        item = info.firstEpisode;
                    }
                    
                    if (item == null && info.recommond != null) {
                        item = info.recommond;
                    }
                    
                    // The label depends only on whether a play history exists; the subtitle comes
                    // from the chosen item.
                    buttonId = (history != null ? R.string.webvideoinfo_option_lastplaytitle : R.string.webvideoinfo_option_toplay);
                    if (item != null) {
                        WebVideoCollection nav = info.getNavById(item.collectionId);
                        // When the item's collection is found, its title is prefixed to the item
                        // title; otherwise only the item title is used.
                        if (nav == null)
                            subtitle = Utility.checkNullString(item.title);
                        else
                            subtitle = Utility.checkNullString(nav.getTitle()) + Utility.checkNullString(item.title);
                    }
                    else
                        subtitle = null;
                }
                playTextString = getContext().getString(buttonId);
                
                playButton.setData(R.drawable.videoinfo_playbtn, playTextString, subtitle, 5);
                
                latestButton.setVisibility(View.VISIBLE);
                
                latestButton.setData(R.drawable.videoinfo_buy, getContext().getString(R.string.buy), null , 6);
                return;
            }
            if (item != null) {
                WebVideoCollection nav = info.getNavById(item.collectionId);
                if (!info.isSingle()) {
                    WebPlayHistory history = WebPlayHistory.getHistory(info.id);
                    playTitle = Utility.checkNullString(item.title);
                    playTextString = getContext().getString(history == null ? R.string.webvideoinfo_option_toplay : R.string.webvideoinfo_option_lastplaytitle);
                    if (nav != null) {
                        // Writes the collection's id back into the item itself, and the
                        // latest-episode check below then compares that id.
                        item.collectionId = nav.getCollectionId();
                        playTitle = Utility.checkNullString(nav.getTitle()) + playTitle;
                    }
                }
                else {
                    playTitle = null;
                    playTextString = getContext().getString(R.string.webvideoinfo_option_continuetoplay);
                }
            }
            else {
                playTitle = null;
                playTextString = getContext().getString(R.string.webvideoinfo_option_toplay);
            }

            // The latest button appears only for a series whose lastUpdateEpisode differs from the
            // next item in collection or number. For example, next item 5 and latest 8 in the same
            // collection shows it, while both being 8 hides it.
            if (!info.isSingle() && info.lastUpdateEpisode != null && item != null && (item.collectionId != info.lastUpdateEpisode.collectionId || info.lastUpdateEpisode.number != item.number)) {
                lastUpdateTextString = getContext().getString(R.string.webvideoinfo_option_lastupdatetitle);
                WebVideoCollection nav = info.getNavById(info.lastUpdateEpisode.collectionId);
                lastUpdateTitle = Utility.checkNullString(info.lastUpdateEpisode.title);
                if (nav != null) {
                    lastUpdateTitle = Utility.checkNullString(nav.getTitle()) + lastUpdateTitle;
                }
            }
            else
                lastUpdateTextString = null;
        }
        
        playButton.setData(R.drawable.videoinfo_playbtn, playTextString, playTitle, 1);
        
        // Hidden whenever no latest label was set, which covers offline videos and every path
        // where the condition above failed.
        if (Utility.stringIsEmpty(lastUpdateTextString)) {
            latestButton.setVisibility(View.GONE);
        }
        else {
            latestButton.setVisibility(View.VISIBLE);
            latestButton.setData(R.drawable.videoinfo_playbtn, lastUpdateTextString, lastUpdateTitle, 2);
        }
	}
	
	public final void updateFavButton() {
	    
	    // Unlike the other updates this needs only the video, not its info; the label toggles on
	    // isFavorited.
	    if (video == null || favButton == null)
            return;
		favButton.setData(R.drawable.videoinfo_favorite, getContext().getString(video.isFavorited ? R.string.webvideoinfo_cancel_attention : R.string.webvideoinfo_add_attention), null, 4);
	}

	public final View getPlayButton() {
		return playButton;
	}
	
	@Override
	public View focusSearch(View focused, int direction) {
	    // Moving down from the actor row goes straight to the play button.
	    if(actorTags !=null && actorTags.getFocusedChild()!=null && direction==FOCUS_DOWN){
            return playButton;
        } else if(directorTags !=null && directorTags.getFocusedChild()!=null && direction==FOCUS_DOWN && actorLayout.getVisibility()!=View.VISIBLE){      //导演在演员上面
            return playButton;
        } else if(((actorTags !=null && actorTags.getFocusedChild()!=null)||(directorTags !=null && directorTags.getFocusedChild()!=null)) && direction==FOCUS_LEFT){
            Context context = getContext();
            WebVideoActivity activity = (context != null && context instanceof WebVideoActivity ? (WebVideoActivity)context : null);
            if(activity!=null){
                View v = activity.getLeftWidget();
                if(v != null){
                    return v;
                }
            }
        } else if(playButton!=null && playButton.getVisibility() == View.VISIBLE && focused == playButton ||
	            episodeButton!=null && episodeButton.getVisibility() == View.VISIBLE && focused == episodeButton ||
	            latestButton != null && latestButton.getVisibility() == View.VISIBLE && focused == latestButton ||
	            favButton != null && favButton.getVisibility() == View.VISIBLE && focused == favButton){
	        // From a visible, focused action button, moving down goes to the related grid, but
	        // only once the grid has children.
	        if(relatedList!=null && relatedList.getChildCount()>0 && direction==FOCUS_DOWN){
    	        return relatedList;
    	    } else if(direction==FOCUS_UP){
    	        // Moving up prefers the actor row and then the director row, each only when it has
    	        // tabs and both the row and its layout are visible.
    	        if(!actorTags.isEmpty() && actorTags.getVisibility() == View.VISIBLE && actorLayout.getVisibility() == View.VISIBLE){
    	            return actorTags;
    	        } else if(!directorTags.isEmpty() && directorTags.getVisibility() == View.VISIBLE && directorLayout.getVisibility() == View.VISIBLE){           //导演在演员上面
    	            return directorTags;
    	        }
    	    } else if(direction == FOCUS_LEFT && getContext() != null && getContext() instanceof WebVideoActivity && focused == playButton) {
    	        View v = ((WebVideoActivity)getContext()).getLeftWidget();
                if(v != null){
                    return v;
                }
    	    }
	    } else if(direction == FOCUS_LEFT && focused!=null && focused == playButton && super.focusSearch(focused, direction) == relatedList.getGridView()) {
	        return ((WebVideoActivity)getContext()).getLeftWidget();
	    }
	    return super.focusSearch(focused, direction);
	}
	
    @Override
    public void notify(String action, Object sender, Object data) {
        // Only the paid-state notice is handled, and only when the current video has paid content.
        if ("notify_paidstate_changed".equals(action) && video != null && video.getVideoInfo() != null && video.getVideoInfo().paidContent != null) {
            if (video.getVideoInfo().paidContent instanceof CibnPaidItem) {
                CibnPaidItem paidItem = (CibnPaidItem) video.getVideoInfo().paidContent;
                // data is read as a product id. A match marks the item paid, moves focus to the
                // play button and rebuilds the buttons so the buy option goes away.
                String productId = (String)data;
                if (!Utility.stringIsEmpty(productId) && productId.equals(paidItem.getProductId())) {
                    paidItem.setPaid(true);
                    playButton.requestFocus();
                    updatePlayButtons();
                }
            }
            else if (video.getVideoInfo().paidContent instanceof VooleInfo) {
                final VooleInfo voole = (VooleInfo) video.getVideoInfo().paidContent;
                if (!voole.isPaid()) {
                    // isPaid is checked again on a background thread, and the focus and button
                    // update are posted to the UI thread only when it now reports paid.
                    Utility.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (voole.isPaid()) {
                                Utility.runInUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        playButton.requestFocus();
                                        updatePlayButtons();
                                    }});
                            }
                        }});
                }
            }
        }
    }

}
