/*
 * Feeds a RecyclerView grid whose item views are built from one XML item node and filled from
 * paged JSON, with one extra footer slot after the data. setDataUrl and loadData start the first
 * request; getData fetches mNextPageUrl on a background thread and dataReady parses the page
 * there. It then appends on the UI thread and clears mRequesting, the shared flag that allows only
 * one request at a time. Binding a position two rows before the end triggers the next page. Each
 * item's "bindData" entries are applied to child views by id name, as text, image or background.
 */
package com.jalronor.android.viewcreater;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.ImageUtil;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.adapter.GridRecyclerAdapter;
import com.jalronor.android.scheme.SchemeRouter;
import com.jalronor.android.adapter.RecyclerViewHolder;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.view.widget.MoliRecyclerView;
import com.jalronor.android.view.widget.MoliRecyclerView.ItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;

public class MetroListAdapter extends GridRecyclerAdapter{
	protected final int VIEWTYPE_ITEM_NORMAL = 1;
	protected final int VIEWTYPE_FOOTER = 2;
	/**
	 * getSpanCount, and through it the footer span and the paging trigger, reads this field. The
	 * constructor does not set it from its spanCount argument, so it stays 1 until setSpanCount is
	 * called.
	 */
	protected int mSpanCount = 1;
	private int mBottomOffset = 0;
	private String mFirstPageUrl;
	private String mNextPageUrl;
	private boolean mRequesting;
	private ArrayList<MetroItemData> mItems = new ArrayList<MetroItemData>();
	private Node mItemNode = null;
	private ViewCreaterContext mViewCreaterContext = null;
	/**
	 * Time of the last successful append; the next page is not fetched until 100 ms after it.
	 */
	private long mFirstLoadOverDataTime = 0;
	
	private ItemClickListener mItemClickListener = new ItemClickListener() {
		@Override
		public void onItemClick(View v, int position) {
			// Positions outside the data, such as the footer, are ignored; an item without a goto
			// value does nothing on click.
			if (position >= 0 && position < mItems.size()) {
				MetroItemData data = mItems.get(position);
				if (data != null && !Utility.stringIsEmpty(data.getGoto())) {
					SchemeRouter.dispatchUrl(v.getContext(), data.getGoto());
				}
			}
		}
	};
	
	/**
	 * Matched against MetroItemBindData.type, which defaults to 0, so an entry with no type is
	 * treated as text.
	 */
	private final int BINDDATATYPE_TEXT = 0;
	private final int BINDDATATYPE_IMAGE = 1;
	private final int BINDDATATYPE_BG = 2;
	
	public MetroListAdapter(ViewCreaterContext viewCreaterContext, Node itemNode, MoliRecyclerView recyclerView, int spanCount) {
		super(recyclerView, spanCount);
		mItemNode = itemNode;
		mViewCreaterContext = viewCreaterContext;
	}

	public void appendData(ArrayList<MetroItemData> items) {
		// On the first append, when no items exist yet, the image loader has its queue and load
		// limits opened up and is unlocked and started. This happens even if the incoming list is
		// empty.
		if (mItems != null && mItems.size() == 0) {
			MRImageLoader.getImageLoader().setMaxLoadQueueSize(Integer.MAX_VALUE);
			MRImageLoader.getImageLoader().setLoadLimit(0, Integer.MAX_VALUE);
			MRImageLoader.getImageLoader().unlock();
			MRImageLoader.getImageLoader().start();
		}
		
		if (items != null && items.size() > 0) {
			int oldSize = getRealItemCount();
			mItems.addAll(items);
			// New rows are inserted before the footer, e.g. with 10 items and 5 new ones they take
			// positions 10 to 14 and the footer moves to 15.
			notifyItemRangeInserted(oldSize, items.size());
		}
	}
	
	@Override
	public int getItemCount() {
		// The extra slot is the footer, present even with no data, when the footer sits at
		// position 0.
		return mItems.size() + 1;
	}
	
	@Override
	public int getRealItemCount() {
		return mItems.size();
	}
	
	@Override	
    public int getItemViewType(int position) {
        return isFooter(position) ? VIEWTYPE_FOOTER : VIEWTYPE_ITEM_NORMAL;
    }  
	
	@Override
	public int getItemHeight(int position) {
		// onCreateViewHolder passes a view type here, so the footer type gets the bottom offset
		// and the item type gets the inherited mItemHeight.
		return position != VIEWTYPE_FOOTER ? mItemHeight : getBottomOffsetByViewType(position);
	}

	@Override
	public int getBottomOffset(int position) {
		return getBottomOffsetByViewType(getItemViewType(position));
	}
	
	/**
	 * The view type is ignored, so every type gets the same mBottomOffset.
	 */
	private int getBottomOffsetByViewType(int viewType) {
		return mBottomOffset;
	}
	
	public void setBottomOffset(int offset) {
		mBottomOffset = offset;
	}
	
	@Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerViewHolder viewHolder;
		// The footer is an empty FrameLayout of bottom-offset height with no click listener.
		if (viewType == VIEWTYPE_FOOTER) {
			View footerView = new FrameLayout(parent.getContext());
			footerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight(viewType)));
			viewHolder = new RecyclerViewHolder(footerView, null);
		} else {
			// Each item holder inflates a fresh view tree from mItemNode.
			ViewCreater itemViewCreater = ViewCreaterHelper.create(parent.getContext(), mViewCreaterContext, mItemNode, null);
			
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight(viewType));
			if (itemViewCreater != null && itemViewCreater.getView() != null) {
				itemViewCreater.getView().setLayoutParams(layoutParams);
			}
			
			viewHolder = new MetroItemViewHolder(itemViewCreater, mItemClickListener);
		}
		
		return viewHolder;
    }
	
	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
		// The type check excludes footer holders, whose position has no data item.
		if (holder != null && holder instanceof MetroItemViewHolder) {
			((MetroItemViewHolder)holder).onBindViewHolder(position, mRecyclerView, getItem(position), getClass().getSimpleName());
		}
		
		super.onBindViewHolder(holder, position);
		
		int count = getItemCount();
		// Paging fires only when this exact position is bound. For example, with span 3 and 20
		// items the count is 21, so binding position 15 triggers it; mRequesting stops repeated
		// triggers from overlapping.
		if (count - position == getSpanCount() * 2) {
			// A start time of 0 makes the difference large, so the first trigger runs at once.
			// Otherwise, with 40 ms elapsed since the last append, the fetch is posted 60 ms
			// later.
			if (System.currentTimeMillis() - mFirstLoadOverDataTime > 100) {
				getData();
			}
			else {
				if (mRecyclerView != null) {
					mRecyclerView.postDelayed(new Runnable() {
						@Override
						public void run() {
							getData();
						}
					}, 100 - (System.currentTimeMillis() - mFirstLoadOverDataTime));
				}
			}
		}
	}
	
	@Override
	public int getSpanCount() {
		return mSpanCount;
	}
	
	public void setSpanCount(int count) {
		mSpanCount = count;
	}

	@Override
	public int getSpanSize(int position) {
		// The footer spans the whole row; every item takes one column.
		return isFooter(position) ? getSpanCount() : 1;
	}
	
	private boolean isFooter(int position) {
		return getItemCount() - 1 == position;
	}
	
	@Override
	public void destory() {
	    mItems.clear();
	    mViewCreaterContext = null;
	    mFirstLoadOverDataTime = 0;
	    super.destory();
	}
	
	public MetroItemData getItem(int position) {
		// Returns null for the footer position or any index past the data.
		return mItems != null && mItems.size() > 0 && position < mItems.size() ? mItems.get(position) : null;
	}
	
	public void setDataUrl(String url) {
		mNextPageUrl = url;
		mFirstPageUrl = url;
	}
	
	public void loadData() {
		getData();
	}
	
	private void getData() {
		if (!mRequesting) {
			// The flag is set on the calling thread before the background work starts. Both
			// request outcomes go to dataReady, which clears it on either path.
			mRequesting = true;
			Utility.runInBackground(new Runnable() {
				@Override
				public void run() {
					WebDataApi.requestStringCache(mNextPageUrl, new AsyncRequest() {
						@Override
						public void RequestError(Object Sender, int ErrorID, String ErrorMessage) {
							dataReady(null);
						}
						
						@Override
						public void RequestComplete(Object Sender, Object Data) {
							dataReady((String)Data);
						}
					}, 0, true);
				}
			});
		}
	}
	
	/**
	 * Runs on the request's callback thread, so parsing stays off the UI thread and list changes
	 * are posted to it.
	 */
	private void dataReady(String data) {
		JSONObject jsonObject = JsonUtil.getJsonObject(data);
		if (jsonObject == null) {
			// On failure only the flag is reset; mNextPageUrl is left as it was, so the next
			// trigger requests the same page again.
			Utility.runInUIThread(new Runnable() {
				@Override
				public void run() {
					mRequesting = false;
				}
			});
		}
		else {
			// The next page URL is taken from the response before the items are appended.
			mNextPageUrl = JsonUtil.getJsonString(jsonObject, "nextPage");
			JSONArray jsonArray = JsonUtil.getJsonArray(jsonObject, "data");
			final ArrayList<MetroItemData> dataList = new ArrayList<MetroItemData>();
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i=0; i<jsonArray.length(); i++) {
					JSONObject object = JsonUtil.getJsonObject(jsonArray, i);
					// Array elements that are not JSON objects are skipped.
					if (object != null) {
						dataList.add(new MetroItemData(object));
					}
				}
			}
			
			Utility.runInUIThread(new Runnable() {
				@Override
				public void run() {
					boolean isFirstLoad = false;
					// Checked before appendData changes the list, so only the response that fills
					// an empty list counts as first.
					if (mItems.size() == 0) {
						isFirstLoad = true;
					}
					mFirstLoadOverDataTime = System.currentTimeMillis();
					appendData(dataList);
					mRequesting = false;
					
					if (mRecyclerView != null && mViewCreaterContext != null) {
						 // When the list is the screen's first focus target, the first row is
						 // selected and focused 50 ms after the first page arrives.
						 if (mViewCreaterContext.getFirstFocusView() == mRecyclerView && isFirstLoad) {
							 mRecyclerView.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (mRecyclerView != null) {
										mRecyclerView.selectPosition(0);
										mRecyclerView.requestFocus();
									}
								}
							}, 50);
						 }
					}
				}
			});
		}
	}
	
	class MetroItemViewHolder extends RecyclerViewHolder {
		private ViewCreater mItemViewCreater;
		/**
		 * Key of the pending background image, built as url plus position. It is reset on every
		 * bind so that images loaded for an earlier binding of this recycled holder are ignored.
		 */
		private String mBgUrl;
		
		public MetroItemViewHolder(ViewCreater viewCreater, ItemClickListener itemClickListener) {
			super(viewCreater.getView(), itemClickListener);
			mItemViewCreater = viewCreater;
		}
		
		public void onBindViewHolder(int position, ViewGroup itemView, MetroItemData data, String filterName) {
			mBgUrl = null;
			ArrayList<MetroItemBindData> bindData = data.getBindData();
			if (bindData != null) {
				// Entries are applied in JSON order; a background entry can end the loop early,
				// leaving later entries unbound.
				for (MetroItemBindData bindItem : bindData) {
					if (Utility.stringIsEmpty(bindItem.idName)) {
						continue;
					}
					
					View v = mItemViewCreater.findViewByIdName(bindItem.idName);
					if (v != null) {
						// A text or image entry is applied only when the view found has the
						// matching class; a background entry applies to the item's root view
						// whatever view the id finds.
						if (v instanceof TextView && bindItem.type == BINDDATATYPE_TEXT) {
							((TextView)v).setText(Utility.checkNullString(bindItem.value));
						}
						else if (v instanceof ImageView && bindItem.type == BINDDATATYPE_IMAGE) {
							// An empty image URL hides the view; a later bind with a URL shows it
							// again.
							if (Utility.stringIsEmpty(bindItem.value)) {
								v.setVisibility(View.GONE);
							}
							else {
								v.setVisibility(View.VISIBLE);
								setImage(itemView, bindItem.value, (ImageView)v, position, 0, true);
							}
						}
						else if (bindItem.type == BINDDATATYPE_BG) {
							if (mItemViewCreater.getView() != null) {
								// The previous background bitmap is cleared first, so a recycled
								// holder does not keep another item's image.
								ImageUtil.setBackground(mItemViewCreater.getView(), (Bitmap)null);
							}
							
							if (!Utility.stringIsEmpty(bindItem.value) && bindItem.value.startsWith("#")) {
								try {
									int color = Color.parseColor(bindItem.value);
									if (mItemViewCreater.getView() != null) {
										mItemViewCreater.getView().setBackgroundColor(color);
									}
								} catch (Exception e) {
									
								}
								// a background binding ends the binding of this item
								return;
							}
							else {
								// A transparent color is set while the background image loads; the
								// image is applied later in onImageLoaded.
								mItemViewCreater.getView().setBackgroundColor(ViewCreaterHelper.parseColor("#00000000"));
								
								if (!Utility.stringIsEmpty(bindItem.value)) {
									// The loader reports the load under url + position.
									mBgUrl = bindItem.value + position;
									// The value passed after the listener is 2 on screens at most
									// 1280 pixels wide or when memory is low, and 1 otherwise.
									MRImageLoader.getImageLoader().loadImage(filterName, bindItem.value, WebVideo.getIconPath(bindItem.value), position, mImageLoadListener, ((AppHelper.getScreenWidth() <= 1280 || AppHelper.isLowMemory()) ? 2 : 1) , Bitmap.Config.RGB_565);
								}
								else {
									return;
								}
							}
						}
					}
				}
			}
		}
		
		protected void setImage(ViewGroup itemView, String url, ImageView imageView, int position, int backColor, boolean crop) {
			if (imageView != null) {
				// The tag key is url plus position, e.g. "a.jpg" at position 0 gives "a.jpg0".
				// Only position 0 skips a reload when the tag already holds that key; every other
				// position always loads.
				String oldUrl = url + position;
				boolean needLoad = position != 0 || !oldUrl.equals(imageView.getTag());
				if (needLoad) {
					imageView.setTag(oldUrl);
					MRImageLoader.getImageLoader().setImage(itemView, imageView, url, WebVideo.getIconPath(url), position, backColor, crop, (AppHelper.getScreenWidth() <= 1280 || AppHelper.isLowMemory()) ? 2 : 1, Bitmap.Config.RGB_565);
				}
			}
		}
		
		/**
		 * Local and web loads are handled alike. Errors are ignored, leaving the transparent
		 * background.
		 */
		private MRImageLoader.OnImageLoadListener mImageLoadListener = new MRImageLoader.OnImageLoadListener() {
			@Override
			public void onImageLoadFromLocal(String url, Bitmap bm, String filterName) {
				onImageLoaded(url, bm);
			}

			@Override
			public void onImageLoadFromWeb(String url, Bitmap bm, String filterName) {
				onImageLoaded(url, bm);
			}
			
			@Override
			public void onImageLoadError(String url) {
			}
		};
		
		private void onImageLoaded(String url, Bitmap bm) {
			// Only a bitmap whose key matches this holder's current mBgUrl is applied; results for
			// earlier bindings are dropped.
			if (mItemViewCreater != null && mItemViewCreater.getView() != null && bm != null && url != null && url.equals(mBgUrl)) {
				ImageUtil.setBackground(mItemViewCreater.getView(), bm);
			}
		}
	}
	
	class MetroItemData {
		private ArrayList<MetroItemBindData> mBindData = new ArrayList<MetroItemBindData>();
		private String mGoto = null;
		
		public MetroItemData(JSONObject jsonObject) {
			// A missing "bindData" array leaves the list empty, so binding changes no views.
			JSONArray jsonArray = JsonUtil.getJsonArray(jsonObject, "bindData");
			if (jsonArray != null) {
				for (int i=0; i<jsonArray.length(); i++) {
					mBindData.add(new MetroItemBindData(JsonUtil.getJsonObject(jsonArray, i)));
				}
			}
			
			mGoto = JsonUtil.getJsonString(jsonObject, "goto");
		}
		
		public ArrayList<MetroItemBindData> getBindData() {
			return mBindData;
		}
		
		public String getGoto() {
			return mGoto;
		}
	}
	
	class MetroItemBindData {
		public int type;
		public String idName;
		public String value;
		
		public MetroItemBindData(JSONObject jsonObject) {
			// Each field is read by key; a missing type becomes 0, the text type.
			type = JsonUtil.getJsonInt(jsonObject, "type", 0);
			idName = JsonUtil.getJsonString(jsonObject, "idName");
			value = JsonUtil.getJsonString(jsonObject, "value");
		}
	}
}
