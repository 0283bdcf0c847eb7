/*
 * Shows paged web video search results in a grid, with separate tips and empty-result panels.
 * search() resets paging and starts a SearchTask on a cached thread pool to request page 1.
 * Responses come back through RequestComplete or RequestError, which drop any whose key no longer
 * matches the current keyword. The rest go to handleResult on the UI thread, where page 1 replaces
 * the items, later pages add to them, and page advances. The grid calls onLoadMore to fetch the
 * next page, or to end loading once all totalCount items are present.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.adapter.WebVideoViewAdapter;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.WebVideoList;
import com.jalronor.android.view.widget.MRRefreshGridView;

import java.util.ArrayList;

public class SearchResultView extends RelativeLayout implements AsyncRequest, MRRefreshGridView.LoadMoreListener {

	private WebVideoViewAdapter adapter;
	private int totalCount;//当前结果数
	private int page = 0;//下一次请求的页码
	/**
	 * Stored in lower case when a search runs; it is also the key each response must equal to be
	 * accepted.
	 */
	private String keyword;
	private MRRefreshGridView gridView;
	private LinearLayout tipsView;
	private TextView emptyView;
	private SearchTask searchTask;
	private SearchResultListener listener;
	private static enum ResultState{None, WebVideoList, Tips, Empty}
	public interface SearchResultListener{
		public void setTip(String tip);
	}
	/**
	 * A one-shot request for one keyword. The request is skipped if the activity was destroyed,
	 * the task already ran, the keyword is empty, or the view has since moved on to another
	 * keyword. The cast requires the view's context to be an MRBaseActivity.
	 */
	final class SearchTask extends AsyncTask<Object, Object, Object> {

		private String keyword;
		private boolean started = false;
		
		public SearchTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
        protected Object doInBackground(Object... params) {
			if(((MRBaseActivity)getContext()).isActivityDestroyed()){
				return null;
			}
			if(started || Utility.stringIsEmpty(this.keyword) || !this.keyword.equalsIgnoreCase(SearchResultView.this.keyword)){
				return null;
			}
			// Set before the request is issued; search() reads it through isStarted.
			started = true;
			WebDataApi.requestWebVideoPage(AppSettings.buildSearchUrl(this.keyword, page, AppSettings.getSearchPageSize()), page, SearchResultView.this, this.keyword, true);
	        return null;
        }
		
		public final String getKeyword(){
			return this.keyword;
		}
		
		public final boolean isStarted(){
			return this.started;
		}
	}
	
	public SearchResultView(Context context) {
		super(context);
	}

	public SearchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchResultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if(!this.isInEditMode()){
			this.gridView = (MRRefreshGridView)this.findViewById(R.id.resultGridView);
			this.tipsView = (LinearLayout)this.findViewById(R.id.resultTipsView);
			this.emptyView = (TextView)this.findViewById(R.id.emptyMessage);
		}
	}
	
	public final void setResultListener(SearchResultListener listener){
		this.listener = listener;
	}
	
	@Override
	protected void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    if(this.gridView != null){
			// A new adapter is built on attach; the same 7 is passed to refreshAdapter in
			// loadVisibleImages.
			this.adapter = new WebVideoViewAdapter((int)this.getResources().getDimension(R.dimen.dp_207), 
					(int)this.getResources().getDimension(R.dimen.dp_301), 7);
			this.gridView.setScrollListener(this.adapter);
			this.gridView.setAdapter(this.adapter);
			this.gridView.setRefreshListener(this);
			// On ACTION_DOWN, enter and D-pad centre click the selected cell and the event is
			// consumed.
			this.gridView.setOnKeyListener(new View.OnKeyListener() {
				@Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean ret = false;
					View selectedView = gridView.getSelectedView();
					if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
						if(event.getAction() == KeyEvent.ACTION_DOWN){
							ret = true;
							// Nothing is clicked when no cell is selected.
							if(selectedView != null){
								selectedView.performClick();
							}
						}
					}
					return ret;
				}
			});
        }
	}
	
	public final MRRefreshGridView getGridView(){
		return this.gridView;
	}
	
	/**
	 * Locks the shared image loader, but only when there are items to load.
	 */
	public final void pauseImageLoading() {
		if (this.adapter != null && this.adapter.getCount() > 0) {
			MRImageLoader.getImageLoader().lock();
		}
	}

	public final void loadVisibleImages(boolean resumeTaskManager) {
		if (this.adapter != null && this.adapter.getCount() > 0 && this.gridView != null) {
			AppHelper.refreshAdapter(this.adapter, this.gridView.getFirstVisiblePosition(), this.gridView.getLastVisiblePosition(), 7, resumeTaskManager);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
	    // Releases the adapter, drops view and listener references, and cancels any running search
	    // task.
	    super.onDetachedFromWindow();
	    if(this.adapter != null){
	    	this.adapter.release();
	    	this.adapter = null;
	    }
	    this.gridView = null;
	    this.tipsView = null;
	    this.keyword = null;
	    this.emptyView = null;
	    this.listener = null;
	    if(this.searchTask != null){
	    	this.searchTask.cancel(true);
	    	this.searchTask = null;
	    }
	}
	
	/**
	 * Paging restarts at 1 before the keyword is checked. An empty keyword shows the tips panel,
	 * clears the tip and cancels any task. A keyword equal to the current one, ignoring case,
	 * returns without a new request.
	 */
	public final void search(String keyword){
		this.totalCount = 0;
		if(this.adapter != null){
			WebVideoViewAdapter.clearImageQueue();
		}
		this.page = 1;
		if (Utility.stringIsEmpty(keyword)) {
			this.keyword = keyword;
			this.showState(ResultState.Tips);
			if(this.listener != null){
				this.listener.setTip("");
			}
			AppHelper.pauseActivity(this.getContext());
			if(this.searchTask != null){
				this.searchTask.cancel(true);
				this.searchTask = null;
			}
        } else {
        	if(keyword.equalsIgnoreCase(this.keyword)){
        		return;
        	}
    		AppHelper.refreshActivity(this.getContext());
        	this.showState(ResultState.WebVideoList);
        	if(this.listener != null){
				this.listener.setTip(getResources().getString(R.string.searchresult_searching));
			}
        	this.keyword = keyword.toLowerCase();
        	// The old task is cancelled if it is for another keyword or has not started yet. A new
        	// task is then always created for the current keyword.
        	if(this.searchTask != null){
        		if(!this.keyword.equalsIgnoreCase(this.searchTask.getKeyword()) || !this.searchTask.isStarted()){
        			this.searchTask.cancel(true);
        			this.searchTask = null;
        		}
        	}
        	searchTask = new SearchTask(this.keyword);
        	searchTask.executeOnExecutor(Utility.getCachedThreadPool());
        }
	}
	
	/**
	 * Runs on the UI thread. A result for a stale key only resets page to 1. A null list, as
	 * RequestError passes, yields no videos, so page 1 then shows the empty panel. totalCount is
	 * updated only from a non-empty page.
	 */
	private void handleResult(final WebVideoList webVideoList, final Object key){
		Utility.runInUIThread(new Runnable() {
			@Override
            public void run() {
				if(key != null && !key.equals(keyword)){
					page = 1;
				}else{
        			if(adapter != null){
        				ArrayList videos = null;
        				if(webVideoList != null && webVideoList.videos != null && webVideoList.videos.size() > 0){
        					totalCount = webVideoList.totalCount;
        					videos = new ArrayList(webVideoList.videos);
        				}
        				if(page == 1){
        					adapter.setItems(videos);
        					if(videos == null || videos.size() == 0){
        						showState(ResultState.Empty);
        					}else{
        						if(gridView != null){
        							// With 7 columns this prefetches positions 0 to 13.
        							adapter.onPrefetchRange(0, gridView.getNumColumns() * 2 - 1);//preload数量为2行
        							gridView.setSelection(0);//选中第一项
        						}
        					}
            			}else{
            				boolean isLastItemVisible = false;
            				if(gridView != null){
            					isLastItemVisible = gridView.isLastItemVisible();
            				}
            				// Selection only jumps to the new items when the last item is visible,
            				// the page brought videos and the activity check passes; otherwise the
            				// visible range is just prefetched.
            				if(gridView == null || !isLastItemVisible || videos == null || videos.size() <= 0 || !AppHelper.checkActivityState(getContext())){
            					if(gridView != null){
                					adapter.onPrefetchRange(gridView.getFirstVisiblePosition(), gridView.getLastVisiblePosition());
            					}
            				}else{
                        		gridView.selectFirstNewItem(videos);
                        		gridView.notifyVisibleRange();
            				}
            				if(isLastItemVisible){
            					adapter.appendItems(videos);
            				}else{
            					adapter.addItems(videos);
            				}
            			}
        				// page advances only after a non-empty page, so an empty or failed page
        				// leaves the same page number for the next request.
        				if(videos != null && videos.size() > 0){
        					page++;
        				}
        				if(listener != null){
        					listener.setTip(String.format(getResources().getString(R.string.searchresult_tip), totalCount));
        				}
        				if(gridView != null){
        					gridView.resetLoading();
            			}
        			}
        			AppHelper.pauseActivity(getContext());
				}
			}
		});
	}

	/**
	 * Besides switching panel visibility, this also empties the adapter, so it must run before new
	 * items are set, never after.
	 */
	private void showState(ResultState state){
		if(gridView != null){
			gridView.setVisibility(state == ResultState.WebVideoList ? View.VISIBLE : View.GONE);
		}
		if(adapter != null){
			adapter.setItems(null);
		}
		if(tipsView != null){
			tipsView.setVisibility(state == ResultState.Tips ? View.VISIBLE : View.GONE);
		}
		if(emptyView != null){
			emptyView.setVisibility(state == ResultState.Empty ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Results are dropped if the activity is gone or the key differs from the current keyword. A
	 * null result is treated as error code 0, and results of any other type are ignored.
	 */
	@Override
    public void RequestComplete(Object msg, Object returnvalue) {
		if(((MRBaseActivity)this.getContext()).isActivityDestroyed()){
			return;
		}
		if(msg != null && !msg.equals(keyword)){
			return;
		}
		if(returnvalue != null){
			if(returnvalue instanceof WebVideoList){
				this.handleResult((WebVideoList)returnvalue, msg);
			}
		}else{
			this.RequestError(msg, 0, null);
		}
	}

	@Override
    public void RequestError(Object msg, int errorcode, String message) {
		if(((MRBaseActivity)this.getContext()).isActivityDestroyed()
				|| (msg != null && !msg.equals(keyword))){
			return;
		}
		AppHelper.handleErrorCode(errorcode);
    	this.handleResult(null, msg);
	}

	@Override
    public final boolean showLoadingPopup() {
	    // True once everything is loaded; for example totalCount 45 with 45 adapter items returns
	    // true.
	    return this.totalCount > 0 && this.adapter != null && this.adapter.getCount() == this.totalCount;
    }

	@Override
    public final void onLoadMore(boolean auto, boolean reachFooter) {
		if(!Utility.stringIsEmpty(this.keyword)){
			if(reachFooter || this.totalCount <= 0 || this.adapter == null || this.totalCount <= this.adapter.getCount()){
	    		if(reachFooter){
		    		AppHelper.showActivityMessage(this.getContext(), this.getResources().getString(R.string.toast_listloadcomplete));
	    			if(this.gridView != null){
	    				this.adapter.onPrefetchRange(this.gridView.getFirstVisiblePosition(), this.gridView.getLastVisiblePosition());
	    				this.gridView.postDelayed(new Runnable() {
	    					@Override
	                        public void run() {
	    						if(gridView != null){
	    							gridView.resetLoading();
	    						}
	                        }
	    				}, 3000);
	    			}
		    	}else{
	    			if(this.gridView != null){
	    				this.adapter.onPrefetchRange(this.gridView.getFirstVisiblePosition(), this.gridView.getLastVisiblePosition());
	    				this.gridView.resetLoading();
	    			}
	    		}
	        }else{
	    		if(auto){
	    			AppHelper.refreshActivity(this.getContext());
	    		}
	    		Utility.runInBackgroundOnNewCachedThreadPool(new Runnable() {
	    			@Override
	                public void run() {
	    		        WebDataApi.requestWebVideoPage(AppSettings.buildSearchUrl(keyword, page, AppSettings.getSearchPageSize()), page, SearchResultView.this, keyword, false);
	                }
	    		});
	        }
		}
    }
}
