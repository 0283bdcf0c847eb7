/*
 * Builds a grid-style MoliRecyclerView from a layout XML node and starts loading its data.
 * initView reads the node's attributes into fields and passes the node to the base class.
 * initChilds keeps the first child node as the item template and then calls initRecyclerView,
 * which wires the adapter, GridLayoutManager, item spacing and focus frame from those fields.
 * Because initRecyclerView only reads the fields, initView must have filled them before initChilds
 * runs. Data loading and the focus frame are both posted to the view's queue, so they run after
 * setup returns.
 */
package com.jalronor.android.viewcreater;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.AppHelper;
import com.jalronor.android.view.widget.MoliRecyclerView;

import java.util.List;

import org.w3c.dom.Node;

public class RecyclerViewCreater extends ViewCreater
{
    /**
     * Created in initRecyclerView. The span-size lookup and item decoration read this field at
     * layout time rather than a captured copy.
     */
    private MetroListAdapter mMetroListAdapter = null;

	public boolean mOrientationIsHorizontal = false;
	public int mSpanCount = 1;
	public int mItemWidth = 0;
	public int mItemHeight = 0;
	/**
	 * Template node for every list item: the first non-null valid child found by initChilds, or
	 * null when the node has none.
	 */
	public Node mItemNode = null;
	
	private int mItemOffSetLeft = 0;
	private int mItemOffsetTop = 0;
	private int mItemOffsetRight = 0;
	private int mItemOffsetBottom = 0;

	private boolean mItemScale = false;
	
	/**
	 * Resource id from moli:childFocusId; it stays 0 when absent, and only values above 0 reach
	 * the recycler.
	 */
	private int mItemChildFocusViewId = 0;
	
	public String mFirstPageUrl = null;
	
	public RecyclerViewCreater(Context context, ViewCreaterContext viewCreaterContext, ViewCreater parentCreater)
	{
		super(context, viewCreaterContext, parentCreater);
	}

	@Override
	protected void initView(Node node)
	{
	    if(this.mContext == null || node == null)
	        return;
	    
	    if(this.mView == null)
	        this.mView = new MoliRecyclerView(mContext);

		String Od = Utility.getAttribute(node, "moli:orientation");
		mOrientationIsHorizontal = "horizontal".equalsIgnoreCase(Od);
        
		String hsv = Utility.getAttribute(node, "android:scrollbars");
		if(!Utility.stringIsEmpty(hsv)){
        	if("none".equalsIgnoreCase(hsv)){
        		// The orientation attribute picks which bar is disabled: "horizontal" turns off
        		// the horizontal bar, and any other or missing value turns off the vertical one.
        		if("horizontal".equalsIgnoreCase(Od))
        			((MoliRecyclerView)this.mView).setHorizontalScrollBarEnabled(false);
        		else
        			((MoliRecyclerView)this.mView).setVerticalScrollBarEnabled(false);
        	}
        }
		
		String overscrolls = Utility.getAttribute(node, "android:overScrollMode");
        if("never".equalsIgnoreCase(overscrolls)){
        	if(Build.VERSION.SDK_INT>=9)
        		((MoliRecyclerView)this.mView).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
		
		// parseInt falls back to 1, so a missing or non-numeric spanCount still yields a
		// single-span grid.
		mSpanCount = Utility.parseInt(Utility.getAttribute(node, "moli:spanCount"), 1);
		mItemWidth = ViewCreaterHelper.getSize(Utility.getAttribute(node, "moli:itemWidth"));
		mItemHeight = ViewCreaterHelper.getSize(Utility.getAttribute(node, "moli:itemHeight"));
		mFirstPageUrl = Utility.getAttribute(node, "moli:dataUrl");
		
		mItemScale = "true".equalsIgnoreCase(Utility.getAttribute(node, "moli:itemScale"));
		
		String id = Utility.getAttribute(node, "moli:itemOffset");
		
		String focusId = Utility.getAttribute(node, "moli:childFocusId");
		if(!Utility.stringIsEmpty(focusId))
			this.mItemChildFocusViewId = ViewCreaterHelper.getIdByIdName(focusId, true);
		
		
		// moli:itemOffset is "left,top,right,bottom", and each part falls back to 0; e.g.
		// "4,0,8,12" sets left 4, right 8 and bottom 12. Any count of parts other than four leaves
		// all offsets at 0.
		if (!Utility.stringIsEmpty(id)) {
			String[] its = id.split(",");
			if (its.length == 4) {
				mItemOffSetLeft = Utility.parseInt(its[0], 0);
				mItemOffsetTop = Utility.parseInt(its[1], 0);
				mItemOffsetRight =Utility.parseInt(its[2], 0);
				mItemOffsetBottom = Utility.parseInt(its[3], 0);
			}
		}

        super.initView(node);
	}
	
	@Override
	protected void initChilds(Node node)
	{
		if(this.mView == null || node == null)
			return;

		if(!(this.mView instanceof ViewGroup))
			return;

		List<Node> list = getValidChildNodes(node);

		// Only the first non-null child becomes the template, and later children are ignored.
		// initRecyclerView still runs when no child was found.
		if(list != null && list.size() > 0){
			for(int i=0;i<list.size();i++){
				Node childNode = list.get(i);
				if(childNode != null){
					mItemNode = childNode;
					break;
				}
			}
		}
		
		initRecyclerView();
	}
	
	private void initRecyclerView(){
		if(mView==null || !(this.mView instanceof MoliRecyclerView)){
			return;
		}

		if(mContext==null || mViewCreaterContext==null){
			return;
		}

		final MoliRecyclerView rcv = ((MoliRecyclerView)this.mView);

		mMetroListAdapter = new MetroListAdapter(mViewCreaterContext, mItemNode, rcv, mItemHeight);
		mMetroListAdapter.setSpanCount(mSpanCount);

		int orientation = mOrientationIsHorizontal ? GridLayoutManager.HORIZONTAL : GridLayoutManager.VERTICAL;
		GridLayoutManager layoutManager = new GridLayoutManager(mContext, mSpanCount, orientation, false);

		// Each position's span size comes from the adapter, so an item can cover several cells; 1
		// is used when there is no adapter.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return mMetroListAdapter == null ? 1 : mMetroListAdapter.getSpanSize(position);
			}
		});

		rcv.setLayoutManager(layoutManager);
		rcv.setAdapter(mMetroListAdapter);
		
		// The decoration is added only when the right or bottom offset is non-zero, so a left
		// offset alone is not applied. The adapter gets the bottom offset first because
		// getItemOffsets asks it for a per-position bottom value.
		if(mItemOffsetBottom !=0 || mItemOffsetRight != 0){
			mMetroListAdapter.setBottomOffset(mItemOffsetBottom);
			rcv.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
					rect.left = mItemOffSetLeft;
					rect.right = mItemOffsetRight;
					// Top is left as the Rect arrives; bottom is looked up by the view's adapter
					// position.
					rect.bottom = mMetroListAdapter.getBottomOffset(((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition());
				}
			});
		}
		rcv.initScrollListener();
		rcv.resetSelection();
		rcv.setOffsets(AppHelper.scaleByWidth(0), mContext.getResources().getDimensionPixelSize(R.dimen.dp_6));
		rcv.setFocusNeighbors(rcv, rcv, rcv, rcv);
		
		if(mItemChildFocusViewId>0)
			rcv.setItemViewId(mItemChildFocusViewId);

		addFocusView();
		
		attachListener();
		
		// Loading is posted so it starts after setup finishes. With no moli:dataUrl nothing is
		// loaded, and a failure message is shown instead.
		mView.post(new Runnable() {
			@Override
			public void run() {
				if (!Utility.stringIsEmpty(mFirstPageUrl)) {
					mMetroListAdapter.setDataUrl(mFirstPageUrl);
					mMetroListAdapter.loadData();
				} else {
					AppHelper.showActivityMessage(mContext, mContext.getResources().getString(R.string.failure_load_data));
				}
			}
		});
		

	}
	
	private void addFocusView(){
		try {
			if(mView!=null && mView instanceof MoliRecyclerView){
				// After 50 ms, and only if the parent creater's view is a FrameLayout, an
				// invisible bordered 82×82 (width-scaled) box is added at its top and handed to
				// the recycler as its focus frame. The try covers only the posting, so exceptions
				// inside run are not caught here.
				this.mView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mParentCreater!=null && mParentCreater.getView()!=null && mParentCreater.getView() instanceof FrameLayout){
							FrameLayout fl = (FrameLayout) mParentCreater.getView();
							RelativeLayout f = new RelativeLayout(getContext());
							f.setBackgroundResource(R.drawable.white_border);
							f.setVisibility(View.INVISIBLE);
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(AppHelper.scaleByWidth(82), AppHelper.scaleByWidth(82));
							lp.gravity = Gravity.TOP;
							fl.addView(f, lp);
							((MoliRecyclerView)mView).initFocusAnimator(f);
							((MoliRecyclerView)mView).setAnimateFocus(mItemScale);
						}
					}
				}, 50);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void attachListener()
	{
		if(this.mView == null || !(this.mView instanceof MoliRecyclerView))
			return;
		
		if(mMetroListAdapter!=null)
		{
			
		}
	}

}
