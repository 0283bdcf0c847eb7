/*
 * A linear layout holding a grid of related videos, which it fills itself from a web request.
 * onFinishInflate or onAttachedToWindow finds the grid, and attaching creates an adapter sized
 * from dimension resources. loadRelated builds the URL and sends the request on a background
 * thread. The AsyncRequest callbacks then post the resulting list back to the UI thread. Detaching
 * releases the adapter and drops the grid, so a later attach rebuilds both.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.adapter.WebVideoViewAdapter;
import com.jalronor.android.config.AppSettings;

import java.util.ArrayList;

public class WebVideoRelatedView extends LinearLayout implements AsyncRequest{
	private android.widget.GridView gridView;
	private WebVideoViewAdapter adapter;
	public WebVideoRelatedView(Context context) {
		super(context);
	}
	
	public WebVideoRelatedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()){
			gridView = (android.widget.GridView)findViewById(R.id.gridView);
			// Tablets get six columns, and RequestComplete also keeps at most six items on
			// tablets, so the results fill one row.
			if(AppHelper.isTabletScreen())
				gridView.setNumColumns(6);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Looked up again here because onDetachedFromWindow clears the field and a view can be
		// attached again.
		if(gridView == null && !isInEditMode())
			gridView = (android.widget.GridView)findViewById(R.id.gridView);
		if(gridView != null){
			int gridHeight = (int)getContext().getResources().getDimension(AppHelper.isTabletScreen() ? R.dimen.dp_285 : R.dimen.dp_210) ;
			int gridWidth = (int)getContext().getResources().getDimension(AppHelper.isTabletScreen() ? R.dimen.dp_209 : R.dimen.dp_154);
			// The third argument matches the 8 passed to refreshAdapter in refreshVisibleItems.
			adapter = new WebVideoViewAdapter(gridWidth, gridHeight, 8);
			gridView.setAdapter(adapter);
			gridView.setColumnWidth(gridWidth);
			gridView.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Center or Enter on key-down clicks the selected cell. The key is consumed even
				// when no cell is selected, while all other keys fall through.
				if ( (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
						&& event.getAction() == KeyEvent.ACTION_DOWN){
					if (gridView != null) {
						View selectedView = gridView.getSelectedView();
						if (selectedView != null)
							selectedView.performClick();
					}
					return true;
				}
				return false;
				}
			});
		}
	}
	
	public final GridView getGridView(){
		return gridView;
	}
	
	/**
	 * Does nothing when the adapter is missing or empty.
	 */
	public final void lockImages(){
		if(adapter != null && adapter.getCount() > 0)
			MRImageLoader.getImageLoader().lock();
	}
	
	/**
	 * Passes the grid's first and last visible positions, so only on-screen cells are refreshed.
	 */
	public final void refreshVisibleItems(boolean refresh){
		if(adapter != null && adapter.getCount() > 0 && gridView != null)
			AppHelper.refreshAdapter(adapter, gridView.getFirstVisiblePosition(), gridView.getLastVisiblePosition(), 8, refresh);
	}
	
	/**
	 * The loader is locked and its queue cleared before the adapter is emptied with null. Nothing
	 * happens if the adapter is already empty.
	 */
	public final void clearItems(){
		if(adapter != null && adapter.getCount() > 0){
			MRImageLoader.getImageLoader().lock();
			MRImageLoader.getImageLoader().clearLoadQueue();
			adapter.setItems(null);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(adapter != null){
			adapter.release();
			adapter = null;
		}
		gridView = null;
	}
	
	/**
	 * URL building and queue clearing run on a cached-pool thread. The result comes back through
	 * this view's RequestComplete or RequestError. An empty URL sends no request at all.
	 */
	public final void loadRelated(final int videoId){
		Utility.runInBackgroundOnNewCachedThreadPool(new Runnable() {
			@Override
			public void run() {
			final String url = AppSettings.buildMoreVideoUrl(videoId);
			if (!Utility.stringIsEmpty(url)) {
				MRImageLoader.getImageLoader().clearLoadQueue();				
				WebDataApi.requestWebVideo(url, WebVideoRelatedView.this,
						Integer.valueOf(0), true);
			}
			}
		});
	}

	@Override
	public void RequestComplete(final Object request, final Object result) {
		// The context is cast to MRBaseActivity, and results are ignored once that activity is
		// destroyed.
		if (((MRBaseActivity)getContext()).isActivityDestroyed())
			return;
		
		// Null or non-list results are dropped silently, and so are results after a detach.
		if (result == null || gridView == null || adapter == null || !(result instanceof ArrayList<?>))
			return;

		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				// Checked again because the view can detach between posting this runnable and
				// running it.
				if (gridView == null || adapter == null)
					return;
				ArrayList itemList = (ArrayList) result;
				// The range passed is 0 to size - 1; for 10 items that is 0 and 9.
				adapter.onPrefetchRange(0, itemList == null ? 0 : itemList.size() - 1);
				// Copies are handed to the adapter. On tablets the list is cut to its first six
				// items, so 10 results become 6, while 4 stay 4.
				if(AppHelper.isTabletScreen())
					adapter.setItems(new ArrayList(itemList.subList(0, Math.min(6, itemList.size()))));
				else
					adapter.setItems(new ArrayList(itemList));
				gridView.setSelection(0);			
			}
		});
	}

	@Override
	public void RequestError(Object request, int errorCode, String message) {
		if (((MRBaseActivity)getContext()).isActivityDestroyed())
			return;
		AppHelper.handleErrorCode(errorCode);
	}
}
