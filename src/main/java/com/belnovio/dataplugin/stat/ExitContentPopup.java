/*
 * Builds a full-screen popup from a view description it receives and fills its tiles from local
 * play history plus popular videos fetched from the server. The constructor configures the
 * PopupWindow and starts two independent background paths. loadXmlData gets the view description
 * (inline body or URL) and builds the views. handleRecent reads the play history, after which
 * loadNetData fetches three channel lists, drops titles already watched and fills mRanDatas.
 * showExitPopup shows the window and binds mRanDatas to tiles through the view creator built by
 * loadXml, and mIsXmlSuccess and mIsDataSuccess report whether each path has finished. Dismissal
 * sets mIsDismiss to stop pending loads, and the dismiss listener clears the lists under the same
 * lock loadNetData holds.
 */
package com.belnovio.dataplugin.stat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.context.BaseAppContext;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.DBApi;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.JsonHelper;
import com.belnovio.dataplugin.SessionTracker;
import com.jalronor.android.viewcreater.ViewCreater;
import com.jalronor.android.viewcreater.ViewCreaterHelper;
import com.jalronor.android.viewcreater.ViewCreaterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitContentPopup extends FrameLayout{
	
	private final static String TAG = "ExitContentPopup";
	PopupWindow mExitContentPopup;
	ViewCreaterWrapper mViewCreaterWrapper = null;
	String mUrl = null; 
	
	private String mBody = null;
	/**
	 * Only dismissExitPopup sets this and nothing clears it; handleRecent, loadNetData and
	 * loadXmlData check it, so an instance stays stopped once dismissed.
	 */
	private boolean mIsDismiss = false;
	Context mContext = null;
	String mXmlJson = null;
	/**
	 * mItemDatas holds history rows as HashMaps keyed Id, Name and Icon, mNetDatas holds server
	 * video JSON objects not found in the history, and mRanDatas holds the final tile list built
	 * from both.
	 */
	List mItemDatas = null;
	List mRanDatas = null;
	List mNetDatas = null;
	/**
	 * Set by the two background loads and cleared on dismissal, so callers can poll whether the
	 * views and the tile data are ready.
	 */
	public boolean mIsXmlSuccess = false;
	public boolean mIsDataSuccess = false;
	private String mMovieUrl = null;
	private String mTvUrl = null;
	private String mVarietyUrl = null;
	private String mMovieJson = null;
	private String mTvJson = null;
	private String mVarietyJson = null;
	
	/**
	 * Query parts for getWebVideoUrl: the first page of 30 items, with CONDITIONS appended after
	 * the channel filter.
	 */
	public static final String CONDITIONS = "&nav=remen_bofang";
	public static final int PAGESIZE = 30;
	public static final int FIRSTPAGE = 1;
	private static final String DATABASE_NAME_WEBVIDEO = "webvideo.db";
	/**
	 * Type codes that choose the query run by getLocalRecordWebVideoData.
	 */
	public static final int MYFAV = -98;
	public static final int WEBVIDEORECENT = -99;
	/**
	 * At most this many videos are taken from each channel response, and fewer than this in total
	 * counts as no new data.
	 */
	public static final int SELECT_RANGE = 10;
	private int mWidth = 0;
	private int mHeight = 0;
	private Boolean mLowMemory = null;
	
	/**
	 * The layout constructors leave mContext, the URL and the popup unset; only the URL
	 * constructors build the window and start loading.
	 */
	public ExitContentPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ExitContentPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ExitContentPopup(Context context, String url) {
		this(context, url, null);
	}
	
	/**
	 * Configures the window first and then starts both loads; with a non-empty body no request is
	 * made for the view description.
	 */
	public ExitContentPopup(Context context, String url, String body) {
		super(context);
		mContext = context;
		mUrl = url;
		mBody = body;
		initPop();
		onPrepared();
	}

	/**
	 * Draws random ints in [0, range) until num distinct values are collected; for num of zero or
	 * less the set stays empty, and the loop can only end when num is at most range.
	 */
	final Set genUnrepeatNum(int num, int range) {
		Set s = new HashSet();
		Random random = new Random();
		s.clear();
		while (s.size() < num) {
			s.add(random.nextInt(range));
		}
		return s;
	}
	
	/**
	 * Runs inside loadNetData's lock, where mItemDatas and mNetDatas are non-null. A video is kept
	 * only when no history row has both its id and title: the inner loop breaks on a match, and
	 * reaching the last row without one adds it. Example: with 3 history rows, a video matching
	 * row 1 is skipped and one matching none is added at j = 2. Once 10 are kept, the whole scan
	 * stops.
	 */
	private void handleNetData(String json) {
		if(!Utility.stringIsEmpty(json)) {
			Utility.LogD(TAG, "-----------NetDataJson Success----------");
			JSONObject jsonObjVideo = JsonHelper.parseObject(json);
			if(jsonObjVideo != null) {
				JSONObject jsonObjList = JsonHelper.getObject(jsonObjVideo, "video_list");
				JSONArray jsonArray = JsonHelper.getArray(jsonObjList, "videos");	
				List list = new ArrayList();
				JSONObject jsonItem = null;
				outer:
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonItem = JsonHelper.getObjectAt(jsonArray, i);
					if (jsonItem != null) {
						if(mItemDatas.size() > 0) {
							// only keep videos that are not already in the local play history
							for(int j = 0; j < mItemDatas.size(); j++) {
								try {
									String id = JsonHelper.getString(jsonItem, "id");
									String name = JsonHelper.getString(jsonItem, "title");
									if (mItemDatas.get(j) != null
											&& !Utility.stringIsEmpty(id) && !Utility.stringIsEmpty(name)
											&& id.equals(((HashMap) mItemDatas.get(j)).get("Id"))
											&& name.equals(((HashMap) mItemDatas.get(j)).get("Name"))) {
										break;
									}
									if (j == mItemDatas.size()-1) {
										list.add(jsonItem);
										if (list.size() >= SELECT_RANGE) {
											break outer;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							// With no history, every video is kept until 10 are collected.
							list.add(jsonItem);
							if(list.size() == SELECT_RANGE) {
								break;
							}
						}
					}
				}
				if (list.size() > 0) {
					mNetDatas.addAll(list);
				}
			}
		}
	}
	
	/**
	 * mItemDatas stays null until this background query returns; with no database it is an empty
	 * list. The network data is fetched right after.
	 */
	private void handleRecent() {
		if(!mIsDismiss) {
			Utility.runInBackground(new Runnable() {
				public void run() {
					mItemDatas = getLocalRecordWebVideoData(WEBVIDEORECENT);
					if(mItemDatas == null) {
						mItemDatas = new ArrayList();
					}
					loadNetData();
				}
			});
		}
	}

	private void initPop() {
		if(mExitContentPopup == null) {
			mExitContentPopup = new PopupWindow(mContext);
		}
		
		if (mExitContentPopup != null
				&& mExitContentPopup.isShowing()) {
			dismissExitPopup();
		} else {
			mExitContentPopup.setWidth(LayoutParams.FILL_PARENT);
			mExitContentPopup.setHeight(LayoutParams.FILL_PARENT);
			mExitContentPopup.setFocusable(true);
			mExitContentPopup.setBackgroundDrawable(null);
			mExitContentPopup.setContentView(this);
			setBackgroundColor(Color.parseColor("#E6212223"));
			// Runs however the window closes. It takes the same lock as loadNetData so the lists
			// are not refilled while being cleared, and the nulled mItemDatas makes a later
			// loadNetData return early.
			mExitContentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					synchronized (ExitContentPopup.this) {
					if (mNetDatas != null){
						mNetDatas.clear();
						mNetDatas = null;
					}					
					if (mRanDatas != null) {
						mRanDatas.clear();
						mRanDatas = null;
					}
					if (mItemDatas != null){
						mItemDatas.clear();
						mItemDatas = null;
					}
					mIsDataSuccess = false;
					mIsXmlSuccess = false;
					}
				}
			});
			if(mContext != null) {
				// The animation style is looked up by name in the app's package; an id of 0 means
				// none was found and the default animation stays.
				int animResId = mContext.getResources().getIdentifier(
						"MenuSetPopupAnimStyle", "style",
						Utility.getContext().getPackageName());
				if (animResId != 0) {
					mExitContentPopup.setAnimationStyle(animResId);
				}
			}
		}
	}
	
	/**
	 * Local, web and error results all go through onLoad; a missing bitmap falls back to a
	 * drawable looked up by name. Views are only changed on the UI thread, and calls from other
	 * threads are re-posted through this view. The last-but-one argument is 1 for screens wider
	 * than 1280 px without low memory, otherwise 2.
	 */
	private void loadImg(String keyDialog, String url, View view, int defaultIconId) {
		try {
			MRImageLoader.getImageLoader().loadImage(keyDialog, url, getIconPath(url), defaultIconId, new MRImageLoader.OnImageLoadListener() {
				public void onImageLoadFromLocal(String url, Bitmap bitmap, String localPath) {
					onLoad(url, bitmap);
				}
				public void onImageLoadFromWeb(String url, Bitmap bitmap, String localPath) {
					onLoad(url, bitmap);
				}
				public void onImageLoadError(String url) {
					onLoad(url, null);
				}
				public void onLoad(String url, Bitmap bitmap_) {
					if (bitmap_ != null) {
						setImageBitmap(bitmap_);
					} else {
						setImageResource(ViewCreaterHelper.getResIDByName(mContext, "exitpop_defaultbg", "drawable"));
					}
				}
				public void setImageResource(final int resId)
				{
					if(Utility.isInUIThread())
					{
						if(view!=null && view instanceof ImageView)
							((ImageView)view).setImageResource(resId);
					}
					else
					{
						post(new Runnable() {
							public void run() {
								setImageResource(resId);
							}
						});
					}
				}
				public void setImageBitmap(final Bitmap bitmap){
					if(Utility.isInUIThread()) {
						if(view!=null && view instanceof ImageView)
							((ImageView)view).setImageBitmap(bitmap);
					}
					else {
						post(new Runnable() {
							public void run() {
								setImageBitmap(bitmap);
							}
						});
					}
				}
			}, (getScreenWidth() > 1280 && !isLowMemory()) ? 1 : 2, Bitmap.Config.RGB_565);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on handleRecent's background thread. The three HTTP requests happen outside the lock,
	 * and everything touching the shared lists runs inside it after re-checking dismissal.
	 * mRanDatas starts as a copy of the history, and randomly picked server videos are appended to
	 * it.
	 */
	final void loadNetData() {
		if(!mIsDismiss) {
			// Channels 1, 2 and 4 are requested, each with a tag equal to its channel.
			mMovieUrl = getWebVideoUrl(FIRSTPAGE, PAGESIZE, CONDITIONS, 1, 1);
			mTvUrl = getWebVideoUrl(FIRSTPAGE, PAGESIZE, CONDITIONS, 2, 2);
			mVarietyUrl = getWebVideoUrl(FIRSTPAGE, PAGESIZE, CONDITIONS, 4, 4);
			
			if(!Utility.stringIsEmpty(mMovieUrl)) {
				mMovieJson = HttpRequest.httpRequestString(mMovieUrl);
			}
			if(!Utility.stringIsEmpty(mTvUrl)) {
				mTvJson = HttpRequest.httpRequestString(mTvUrl);
			}
			if(!Utility.stringIsEmpty(mVarietyUrl)) {
				mVarietyJson = HttpRequest.httpRequestString(mVarietyUrl);
			}
			
			synchronized (this) {
			if(mIsDismiss || mItemDatas == null) {
				return;
			}
			if(mNetDatas == null) {
				mNetDatas = new ArrayList();
			}
			mNetDatas.clear();
			if(mRanDatas == null) {
				mRanDatas = new ArrayList();
			}
			mRanDatas.clear();
			mRanDatas.addAll(mItemDatas);
			handleNetData(mMovieJson);
			handleNetData(mTvJson);
			handleNetData(mVarietyJson);
			
			// With fewer than 10 filtered videos, mRanDatas keeps only the history rows.
			if(mNetDatas.size() < SELECT_RANGE) {
				mIsDataSuccess = false; //No New Data Records
			} else {
				// The random picks top the tile list up to 5 entries, history first. They come
				// from the first 10, 20 or 30 server videos while the list holds fewer than 20, 30
				// or 40. Example: 2 history rows and 25 server videos give 3 distinct indexes from
				// 0..19. With 5 or more history rows nothing is added, and from 40 server videos
				// on no branch matches.
				if(mNetDatas.size() < SELECT_RANGE*2) {
					HashSet set = (HashSet) genUnrepeatNum(SELECT_RANGE/2 - mItemDatas.size(), 
							SELECT_RANGE);
					if(set != null) {
						Iterator iter = set.iterator();  
						while(iter.hasNext())  
						{  
							mRanDatas.add(mNetDatas.get((Integer)iter.next()));
						}
					}
				} else if (mNetDatas.size() < SELECT_RANGE*3) {
					HashSet set = (HashSet) genUnrepeatNum(SELECT_RANGE/2 - mItemDatas.size(), 
							SELECT_RANGE*2);
					if(set != null) {
						Iterator iter = set.iterator();  
						while(iter.hasNext())  
						{  
							mRanDatas.add(mNetDatas.get((Integer)iter.next()));
						}
					}
				} else if (mNetDatas.size() < SELECT_RANGE*4) {
					HashSet set = (HashSet) genUnrepeatNum(SELECT_RANGE/2 - mItemDatas.size(), 
							SELECT_RANGE*3);
					if(set != null) {
						Iterator iter = set.iterator();  
						while(iter.hasNext())  
						{  
							mRanDatas.add(mNetDatas.get((Integer)iter.next()));
						}
					}
				}
				
				mIsDataSuccess = true;
			}
			}
		}
	}
	
	/**
	 * The view tree is built from the view description on the UI thread and replaces the popup's
	 * content. mIsXmlSuccess is set even when building throws.
	 */
	private void loadXml(final String json) {
		if (!Utility.stringIsEmpty(json)) {
			Utility.runInUIThread(new Runnable() {
				public void run() {
					try {
						mViewCreaterWrapper = new ViewCreaterWrapper(mContext, json);
						removeAllViews();
						if (mViewCreaterWrapper.getView() != null)
							addView(mViewCreaterWrapper.getView());
					} catch (Exception e) {
						e.printStackTrace();
					}
					mIsXmlSuccess = true;
				}
			});
		}
	}
	
	/**
	 * An inline body takes precedence over the URL. The URL fetch runs in the background and only
	 * keeps a non-empty response. The views are built as soon as the description is there.
	 */
	private void loadXmlData() {
		if(!Utility.stringIsEmpty(mBody)){
			mXmlJson = mBody;
			loadXml(mXmlJson);
		}else if(!Utility.stringIsEmpty(mUrl) && !mIsDismiss){
			Utility.runInBackground(new Runnable() {
				public void run() {
					String json = HttpRequest.httpRequestString(mUrl);
					if (!Utility.stringIsEmpty(json)) {
						mXmlJson = json;
						loadXml(mXmlJson);
					}
				}
			});
		}
	}
	
	/**
	 * The two loads run independently and may finish in either order.
	 */
	private void onPrepared() {
		loadXmlData();
		handleRecent();
    }
	
	private void setClickListener(View view, final int type, final String id, final String title) {
		if(view != null) {
			view.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					// A click reports event 101 for the tile, then opens it through the app's
					// request handler.
					if (mContext != null && mContext instanceof Activity) {
						String params = String.format("time=%s&source=exitPop&type=%d&id=%s&%s", String.valueOf(System.currentTimeMillis()), type, id, BaseSetting.getArguments());
						new SessionTracker().invoke(new Object[]{1, Utility.SESSIONID_APP, 101, null, null, null, params});
						String uri = String.format("moli://moli.tv/transfer?type=%d&value=%s&title=%s", type, id, title);
						BaseAppContext.getAppContext().handleRequest(mContext, uri);
					}
				}
			});
		}
	}
	
	/**
	 * Clears both ready flags and marks the instance dismissed before closing, so background loads
	 * stop at their next check; the window reference is dropped even when dismiss throws.
	 */
	public void dismissExitPopup() {
		try {
			mIsDataSuccess = false;
			mIsXmlSuccess = false;
			mIsDismiss = true;
			if (mExitContentPopup != null && mExitContentPopup.isShowing()) {
				mExitContentPopup.dismiss();
			}
		}catch(Throwable e) {
		}
		mExitContentPopup = null;
	}
	
	 @Override
     public boolean dispatchKeyEvent(KeyEvent event) {
         // Back key down while the window shows closes the popup and consumes the event; every
         // other key goes through normal dispatch.
         boolean result = true;
         if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
        		 && mExitContentPopup.isShowing()) {
        	 dismissExitPopup();
         } else {
             result = super.dispatchKeyEvent(event);
         }
         return result;
     }
	
	/**
	 * Empty URLs map to an empty path, any other URL to its image cache file.
	 */
	public String getIconPath(String imageUrl)
	{
		if(Utility.stringIsEmpty(imageUrl))
			return "";
		return CacheManager.getCacheFile(imageUrl, CacheManager.CacheDataType.Image);
	}
	
	/**
	 * Opens webvideo.db through the default provider, runs the query for the given type and closes
	 * the database before returning the rows; returns null when there is no provider or database.
	 */
	public List getLocalRecordWebVideoData(int _type) {
		if(BaseContentProvider.Default != null) {
			DBApi dbApi = BaseContentProvider.Default.getDB(DATABASE_NAME_WEBVIDEO);
			if(dbApi != null) {
				String sqlStr = "";
				if(_type ==  WEBVIDEORECENT) {
					sqlStr = "select * from WebVideo natural join WebPlayHistory";
				} else if(_type == MYFAV) {
					// Each favorite is ordered by the later of its favorite time and the video's
					// update time, newest first.
					sqlStr = "select a.Id,a.ParentId,a.Name,a.Description,a.Label,a.Icon,a.Version,a.ChannelId,a.EpisodeType,a.SeasonNum,a.MaxSeason,a.EpisodeCount,a.MaxEpisode,a.UpdateTime,a.VideoDefinition, "
								+ "case when b.FavoriteTime > a.UpdateTime then b.FavoriteTime else a.UpdateTime end as OrderTime from WebVideo as a "
								+ "inner join MyFavorite as b on a.Id=b.Id order by OrderTime desc";
				}
				
				List list = dbApi.query(sqlStr);
				dbApi.close();
				return list;
			}
		}
		return null;
	}
	
	public int getScreenWidth(){
		// Measured once and cached; width takes the longer side and height the shorter, so
		// orientation does not matter. Without a window manager it stays 0 and is measured again
		// on the next call.
		if(mWidth == 0){
			WindowManager wm = getWindowManager();
			if(wm != null){
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				mWidth = Math.max(dm.widthPixels, dm.heightPixels);
				mHeight = Math.min(dm.widthPixels, dm.heightPixels);
			}
		}
		return mWidth;
	}

	public String getWebVideoUrl(int _page, int _pageSize, String _conditions, int channel, int tag) {
		// Example: page 1, size 30, channel 2, tag 2 yields
		// page=1&size=30&_channel=2&nav=remen_bofang&_tag=2 followed by the common arguments, so
		// conditions must start with '&'.
		return String.format("http://%s/moli20/moli-tv/getvideo?page=%d&size=%d&_channel=%d%s&_tag=%d&%s", 
				Setting.getServerDomain(), _page, _pageSize, channel, _conditions, tag, BaseSetting.getArguments());
	}
	
	public WindowManager getWindowManager() {
		// Prefers the current Activity's window manager and falls back to the system service of
		// the app context.
		Context currentContext = Utility.getCurrentContext();
		if(currentContext != null && currentContext instanceof Activity) 
			return ((Activity)currentContext).getWindowManager();
		else {
			Context context = Utility.getContext();
	        if(context == null) return null;
	        return (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		}
	}
		
	public boolean isLowMemory() {
		if(mLowMemory == null) { 
			// Low memory means an API level below 16 or 600 MB of total memory or less; the answer
			// is computed once and cached.
			if((Build.VERSION.SDK_INT >= 16) && (Utility.getMemoryInfo().totalMem / (1024 * 1024)) > 600) {
				mLowMemory = false;
			} else {
				mLowMemory = true;
			}
		}
		return mLowMemory;
	}
	
	/**
	 * Tiles are numbered from 1 ("Tile1".."TileN"). Entries that are HashMaps are read as history
	 * rows (Name/Icon/Id), the rest as server JSON (title/imageUrl/id).
	 */
	public void loadData() {
		if(mRanDatas != null && mRanDatas.size() > 0) {
			ViewCreater viewCreater = mViewCreaterWrapper.getViewCreater();
			// Three passes over the same tiles set titles, then images, then click handlers; tile
			// ids that the layout lacks are skipped.
			for (int i = 1; i <= mRanDatas.size(); i++) {
				ViewGroup vgRoot = (ViewGroup) viewCreater
						.findViewByIdName(String.format("@+id/Tile%d", i));
				if (vgRoot != null) {
					TextView titleView = (TextView) vgRoot.findViewById(ViewCreaterHelper
							.getIdByIdName("@+id/TitleTextView"));
					String name = null;
					if(mRanDatas.get(i-1) instanceof HashMap) {
						name = (String) ((HashMap) mRanDatas.get(i-1)).get("Name");
					} else {
						try {
							name = ((JSONObject)mRanDatas.get(i-1)).getString("title");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(titleView != null) {
						titleView.setText(name);
					}
				}
			}
			
			for (int i = 1; i <= mRanDatas.size(); i++) {
				ViewGroup vgRoot = (ViewGroup) viewCreater
						.findViewByIdName(String.format("@+id/Tile%d", i));
				if (vgRoot != null) {
					ImageView imageView = (ImageView) vgRoot
							.findViewById(ViewCreaterHelper.getIdByIdName("@+id/TileBgView"));
					if (imageView != null) {
						if(mRanDatas.get(i-1) instanceof HashMap) {
							// History icons are passed on without a check, while server images are
							// only requested for a non-empty imageUrl.
							loadImg(mContext.getClass().getSimpleName(), (String) ((HashMap) mRanDatas.get(i-1)).get("Icon"), 
									imageView, imageView.hashCode());
						} else {
							String imageUrl = null;
							try {
								imageUrl = ((JSONObject)mRanDatas.get(i-1)).getString("imageUrl");
							} catch (JSONException e) {
							}
							if(!Utility.stringIsEmpty(imageUrl)) {
								loadImg(mContext.getClass().getSimpleName(), imageUrl, 
										imageView, imageView.hashCode());
							}
						}
					}
				}
			}
			
			for (int i = 1; i <= mRanDatas.size(); i++) {
				ViewGroup vgRoot = (ViewGroup) viewCreater
						.findViewByIdName(String.format("@+id/Tile%d", i));
				if (vgRoot != null) {
					if(mRanDatas.get(i-1) instanceof HashMap) {
						setClickListener(vgRoot , 1, (String) ((HashMap) mRanDatas.get(i-1)).get("Id"), 
								(String) ((HashMap) mRanDatas.get(i-1)).get("Name"));
					} else {
						try {
							// A server video without an id or title makes getString throw, so its
							// tile gets no click handler.
							setClickListener(vgRoot , 1, ((JSONObject)mRanDatas.get(i-1)).getString("id"), 
									((JSONObject)mRanDatas.get(i-1)).getString("title"));
						} catch (Exception e) {
						}
					}
				}
			}
			
		}
	}
	
	public void showExitPopup() {
		try {
			// Anchors the window to the Activity's content view, rebuilds the views from the
			// stored description, binds the tiles and reports event 100 for the exit-pop page; a
			// failure, such as a context that is not an Activity, is caught and printed.
			mExitContentPopup.showAtLocation((View) (((Activity) 
					mContext).findViewById(android.R.id.content)),
					Gravity.FILL, 0, 0);
			loadXml(mXmlJson);
			loadData();
			String szStatParam = String.format("time=%s&page=exitPop&value=&from=plugin&fromvalue=exitpop&%s",
					String.valueOf(System.currentTimeMillis()), BaseSetting.getArguments());
			Object[] objs = {1, Utility.SESSIONID_APP, 100, null, null, null, szStatParam};
			new SessionTracker().invoke(objs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void windowFocus() {
		// Turns the window's focusability off and back on 50 ms later, applying each change with
		// update(); errors from either step are ignored.
		if (mExitContentPopup != null && mExitContentPopup.isShowing()) {
			try {
				mExitContentPopup.setFocusable(false);
				mExitContentPopup.update();
			}catch(Throwable e) {
			}
			Utility.postInUIThread(new Runnable() {
				public void run() {
					try {
						mExitContentPopup.setFocusable(true);
						mExitContentPopup.update();
					}catch(Throwable e) {
					}
				}
			}, 50);

		}
	}
}
