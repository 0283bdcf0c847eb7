/*
 * Shows one image ad in a PopupWindow floating over an Activity, placed and sized from a JSON
 * description. The constructor stores the Activity and calls prepareLoadAd, which through
 * Utility.runInUIThread reads size and position with initParams, builds an AdImageResource and
 * calls showFloatingLayerAd. That method posts the popup build, with an ImageView and, off TV, a
 * close label, one second later. The image loads asynchronously through MRImageLoader, and its
 * callbacks, the close label, the auto-close timer and load errors can all end in onDestroy.
 * onDestroy clears mContext and the flags, and both the queued prepare step and the show branch
 * that builds the popup check them, so a destroyed layer is not shown later.
 */
package com.belnovio.dataplugin.stat;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.context.BaseAppContext;
import com.belnovio.android.extend.ad.AdExtendHelper;
import com.belnovio.android.extend.ad.AdImageResource;
import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.extend.ad.AdUrlAction;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.CacheManager.CacheDataType;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.MRImageLoader.OnImageLoadListener;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.AdJsonUtil;
import com.jalronor.android.BitmapRecycler;

import org.json.JSONObject;

import java.net.URLEncoder;

public class AdFloatingLayer {
	private static final String TAG = "AdFloatingLayer";
	PopupWindow mPopupWindow = null;
	ViewGroup mContentView = null;
	TextView mPhoneCloseView = null;
	private int mWindowWidth = 320;
	private int mWindowHeight = 192;
	
	// 布局高度
	int mAdWidth = 0;
	/**
	 * Together with mAdWidth above, this holds the JSON width and height after Utility.getSize; 0
	 * means the key was absent, so the position default or WRAP_CONTENT is used instead.
	 */
	int mAdHeight = 0;
	
	// 布局默认高度
	int mAdDefaultWidht = 0;
	/**
	 * Position-based fallback size set by initParams; it stays 0 when p matches no known position.
	 */
	int mAdDefaultHeight = 0;
	
	/**
	 * Gravity passed to showAtLocation; it stays RIGHT when p is empty or unrecognised, and the
	 * offsets then stay 0.
	 */
	int mGravity = Gravity.RIGHT;
	
	AdImageResource mAdResources = null;
	Activity mContext = null;
	
	// 浮层坐标
	private int mX=0;
	private int mY=0;
	
	// 默认浮层坐标
	int mDefaultX = 0;
	/**
	 * Offsets passed to showAtLocation, measured from the screen edges named by mGravity.
	 */
	int mDefaultY = 0;
	
	// 是否初始化数据
	boolean mIsPrepareData = false;
	
	// 是否已经显示过广告
	boolean mIsShowAd = false;
	
	/**
	 * Posted on the main handler for mAdResources.duration milliseconds once the popup shows;
	 * prepareLoadAd and onDestroy remove it, so an earlier timer does not close a re-prepared ad.
	 */
	Runnable mAutoCloseAd = new Runnable() {
		public void run() {
			onDestroy();
		}
	};
	
	/**
	 * Screen width cached by getScreenWidth; 0 means it has not been read yet.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Tri-state cache for isLowMemory: null until the first call computes it.
	 */
	private Boolean mLowMemory = null;
	
	/**
	 * With a null Activity or JSON nothing is stored or scheduled, so mContext stays null and
	 * later show calls build nothing.
	 */
	public AdFloatingLayer(Activity context, JSONObject jsonObject) {
		if(context == null || jsonObject == null)
			return;
		
		// Must be set before prepareLoadAd, whose queued runnable treats a null mContext as
		// already destroyed.
		mContext = context;
		
		prepareLoadAd(jsonObject);
	}
	
	/**
	 * Case-insensitive match of p against the enum names of the top-centre positions;
	 * do/while(false) only lets the first match break out early, and an empty p returns false.
	 */
	public static boolean checkTopAd(String p) {
		boolean result = false;
		
		if(Utility.stringIsEmpty(p))
			return result;
		
		do {
			// 主页 上
			if(AdPosition.mt_home_top_float.name().equalsIgnoreCase(p)){ result = true; break; }
			
			// 分类 上
			if(AdPosition.mt_video_category_top_float.name().equalsIgnoreCase(p)){ result = true; break; }
			
			// 专辑分类 上
			if(AdPosition.mt_playlist_category_top_float.name().equalsIgnoreCase(p)){ result = true; break; }
			
			// 详情 上
			if(AdPosition.mt_video_detail_top_float.name().equalsIgnoreCase(p)){ result = true; break; }
			
		} while (false);
		
		return result;
	}
	
	/**
	 * Same matching scheme for the bottom-centre positions.
	 */
	public static boolean checkBottomAd(String p) {
		boolean result = false;
		
		if(Utility.stringIsEmpty(p))
			return result;
		
		do {
			// 主页 底
			if(AdPosition.mt_home_buttom_float.name().equalsIgnoreCase(p)){ result = true; break; }
			
			// metro 底
			if(AdPosition.mt_metro_buttom_float.name().equalsIgnoreCase(p)){ result = true; break; }
			
		} while (false);
		
		return result;
	}
	
	/**
	 * Only the literal "test" counts as left-top; no AdPosition name maps here.
	 */
	public static boolean checkLeftTopAd(String p) {
		boolean result = false;
		
		if(Utility.stringIsEmpty(p))
			return result;
		
		do {
			// 测试
			if("test".equalsIgnoreCase(p)){ result = true; break; }
			
		} while (false);
		
		return result;
	}
	
	/**
	 * Same matching scheme for the left-bottom positions.
	 */
	public static boolean checkLeftBottomAd(String p) {
		boolean result = false;
		if(Utility.stringIsEmpty(p))
			return result;
		
		do {
			// 专辑搜索 左下
			if(AdPosition.mt_search_left_buttom_float.name().equalsIgnoreCase(p)){ result = true; break; }
			
			// metro左下
			if(AdPosition.mt_metro_left_buttom_float.name().equalsIgnoreCase(p)){ result = true; break; }
			
		} while (false);
		return result;
	}
	
	/**
	 * Same matching scheme for the right-bottom positions.
	 */
	public static boolean checkRightBottomAd(String p) {
		boolean result = false;
		if(Utility.stringIsEmpty(p))
			return result;
		
		do {
			// 主页 右下
			if(AdPosition.mt_home_right_buttom_float.name().equalsIgnoreCase(p)){ result = true; break; }
			
			// metro 右下
			if(AdPosition.mt_metro_right_buttom_float.name().equalsIgnoreCase(p)){ result = true; break; }
			
		} while (false);
		
		return result;
	}
	
	/**
	 * Same matching scheme for the five right-top positions.
	 */
	public static boolean checkRightTopAd(String p) {
		boolean result = false;
		if(Utility.stringIsEmpty(p))
			return result;
		
		do {
			// 录像 右上
			if(AdPosition.mt_video_category_right_top_float.name().equalsIgnoreCase(p)){ result = true; break; }
			
			// 专辑 右上
			if(AdPosition.mt_playlist_category_right_top_float.name().equalsIgnoreCase(p)){ result = true; break; }
			
			// 搜索 右上
			if(AdPosition.mt_search_right_top_float.name().equalsIgnoreCase(p)){ result = true; break; }
			
			// 录像介绍 右上
			if(AdPosition.mt_video_detail_right_top_float.name().equalsIgnoreCase(p)){ result = true; break; }
			
			// metro 右上
			if(AdPosition.mt_metro_right_top_float.name().equalsIgnoreCase(p)){ result = true; break; }
			
		} while (false);
		
		return result;
	}
	
	/**
	 * Each dimension falls back from the JSON size to the position default and then to
	 * WRAP_CONTENT; e.g. no width key with p = mt_metro_right_top_float gives getSize(320).
	 * showFloatingLayerAd repeats the same chain for the popup size.
	 */
	final WindowManager.LayoutParams getWindowLayoutParams()
	{
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = (mAdWidth > 0) ? mAdWidth : (mAdDefaultWidht > 0) ? mAdDefaultWidht : ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = (mAdHeight > 0) ? mAdHeight : (mAdDefaultHeight > 0) ? mAdDefaultHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
		return params;
	}
	
	final void initParams(JSONObject json) {
		if(json == null)
			return;
		
		// Explicit sizes go through Utility.getSize, the same scaling as the position defaults
		// below.
		if(json.has("width"))
			mAdWidth = Utility.getSize(Utility.parseInt(AdJsonUtil.getString(json, "width")));
		if(json.has("height"))
			mAdHeight = Utility.getSize(Utility.parseInt(AdJsonUtil.getString(json, "height")));
		
		// The checks below run in order and the first match sets gravity, offsets and default
		// size; e.g. mt_home_top_float gives TOP, x 0, y getSize(36) and a getSize(522) by
		// getSize(108) default.
		String p = AdJsonUtil.getStringOrDefault(json, "p", "");
		// Without p, gravity, offsets and defaults keep their current values (RIGHT and 0 on a new
		// instance).
		if(Utility.stringIsEmpty(p))
			return;
		
		// 上
		if(checkTopAd(p)) {
			mDefaultX = 0;
			mDefaultY = Utility.getSize(36);
			mGravity = Gravity.TOP;
			
			mAdDefaultWidht = Utility.getSize(522);
			mAdDefaultHeight = Utility.getSize(108);
		}
		// 下
		else if(checkBottomAd(p)) {
			mDefaultX = 0;
			mDefaultY = Utility.getSize(36);
			mGravity = Gravity.BOTTOM;
			
			mAdDefaultWidht = Utility.getSize(522);
			mAdDefaultHeight = Utility.getSize(108);
			
		}
		// 左上
		else if(checkLeftTopAd(p)) {
			mDefaultX = Utility.getSize(36);
			mDefaultY = Utility.getSize(36);
			mGravity = Gravity.TOP | Gravity.LEFT;
			
			mAdDefaultWidht = Utility.getSize(320);
			mAdDefaultHeight = Utility.getSize(192);
			
		}
		// 左下
		else if(checkLeftBottomAd(p)) {
			mDefaultX = Utility.getSize(36);
			mDefaultY = Utility.getSize(36);
			mGravity = Gravity.BOTTOM | Gravity.LEFT;
			
			mAdDefaultWidht = Utility.getSize(320);
			mAdDefaultHeight = Utility.getSize(192);
			
		}
		// 右上
		else if(checkRightTopAd(p)) {
			mDefaultX = Utility.getSize(36);
			mDefaultY = Utility.getSize(36);
			mGravity = Gravity.TOP | Gravity.RIGHT;
			
			mAdDefaultWidht = Utility.getSize(320);
			mAdDefaultHeight = Utility.getSize(192);
			
		}
		// 右下
		else if(checkRightBottomAd(p)) {
			mDefaultX = Utility.getSize(36);
			mDefaultY = Utility.getSize(36);
			mGravity = Gravity.BOTTOM | Gravity.RIGHT;
			
			mAdDefaultWidht = Utility.getSize(320);
			mAdDefaultHeight = Utility.getSize(192);
			
		}
	}
	
	/**
	 * Both success callbacks destroy the layer instead if mIsShowAd was cleared meanwhile;
	 * otherwise they reveal the close label, set the bitmap and register it with BitmapRecycler
	 * against the Activity. A load error closes the ad.
	 */
	final void loadImg(final String cacheDirName, final String imageUrl, final View view, int hashCode) {
		try {
			// The argument after the listener is 1 only on screens wider than 1280 px that are not
			// low on memory, otherwise 2.
			MRImageLoader.getImageLoader().loadImage(cacheDirName, imageUrl, getIconPath(imageUrl), hashCode, new OnImageLoadListener() {
				public void onImageLoadFromWeb(String cacheDirName, Bitmap bitmap, String url) {
					if (view == null || !mIsShowAd) {
						onDestroy();
						return;
					}
					showPhoneCloseView();
					((ImageView)view).setImageBitmap(bitmap);
					BitmapRecycler.add(mContext, bitmap);
				}
				public void onImageLoadFromLocal(String cacheDirName, Bitmap bitmap, String localPath) {
					if (view == null || !mIsShowAd) {
						onDestroy();
						return;
					}
					showPhoneCloseView();
					((ImageView)view).setImageBitmap(bitmap);
					BitmapRecycler.add(mContext, bitmap);
				}
				public void onImageLoadError(String cacheDirName) {
					onDestroy();
				}
			}, (getScreenWidth() > 1280 && !isLowMemory()) ? 1 : 2, Bitmap.Config.RGB_565);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The close label stays INVISIBLE until an image arrives and appears only off TV while the
	 * popup is still showing.
	 */
	final void showPhoneCloseView() {
		if(mPhoneCloseView != null && !Utility.isTV() && mPopupWindow != null && mPopupWindow.isShowing()) {
			mPhoneCloseView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Empty names map to an empty path rather than a cache lookup.
	 */
	public String getIconPath(String iconName) {
		if(Utility.stringIsEmpty(iconName))
			return "";
		
		return CacheManager.getCacheFile(iconName, CacheDataType.Image);
	}
	
	/**
	 * Utility.getWidth is read once; a 0 result is read again on the next call.
	 */
	public int getScreenWidth() {
		if (mWidth == 0)
			mWidth = Utility.getWidth();
		return mWidth;
	}
	
	/**
	 * Computed once: below API 16, where MemoryInfo.totalMem is unavailable, the device counts as
	 * low memory, otherwise only when total memory is at most 600 MB after integer division; e.g.
	 * 512 MB gives true, 1024 MB false.
	 */
	public boolean isLowMemory() {
		if (mLowMemory == null)
		{
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				ActivityManager.MemoryInfo info = Utility.getMemoryInfo();
				if(info.totalMem / (1024 * 1024) > 600)
					mLowMemory = false;
				else
					mLowMemory = true;
			} else
				mLowMemory = true;
		}
		return mLowMemory;
	}
	
	/**
	 * Cancels the auto-close timer and queues popup dismissal and view clearing on the UI thread,
	 * while resources, mContext and both flags are reset at once on the calling thread. The queued
	 * part touches only mPopupWindow and mContentView, so clearing mContext first does not stop
	 * it.
	 */
	public void onDestroy() {
		if(Utility.getMainHandler() != null)
			Utility.getMainHandler().removeCallbacks(mAutoCloseAd);
		
		Utility.runInUIThread(new Runnable() {
			public void run() {
				// 关闭
				if(mPopupWindow != null && mPopupWindow.isShowing()) {
					try {
						mPopupWindow.dismiss();
					} catch(Exception e) {
						e.printStackTrace();
					}
					// The dismiss listener also clears this; setting it here covers a dismiss that
					// throws.
					mPopupWindow = null;
				}
		
				// 清空视图内容
				if(mContentView != null) {
					mContentView.removeAllViews();
					mContentView = null;
				}
			}
		});
		
		// 重置广告数据资源
		if(mAdResources != null) {
			mAdResources = null;
		}
		mContext = null;
		
		mIsPrepareData = false;
		// Cleared so that image callbacks arriving later destroy the layer instead of setting the
		// bitmap.
		mIsShowAd = false;
	}
	
	public void prepareLoadAd(final JSONObject json) {
		Utility.runInUIThread(new Runnable() {
			
			public void run() {
				// 已经执行过onDestroy
				if(mContext == null)
					return;
				
				// 更新标记
				mIsPrepareData = true;
				
				// 初始化参数
				initParams(json);
				
				// 删除广告过期销毁
				if(Utility.getMainHandler() != null)
					Utility.getMainHandler().removeCallbacks(mAutoCloseAd);
				
				// 重置广告资源
				mAdResources = new AdImageResource(json);
				// An invalid resource destroys the layer rather than showing an empty popup.
				if(!mAdResources.isValid()) {
					onDestroy();
					return;
				}
				
				// 显示浮层
				showFloatingLayerAd();
			}
		});
	}
	
	/**
	 * The work runs about 1000 ms later via Utility.postInUIThread. If a popup is already showing
	 * it is only dismissed; otherwise a popup is built only when mContext is set, data was
	 * prepared and resources are valid.
	 */
	public void showFloatingLayerAd() {
		Utility.postInUIThread(new Runnable() {
			
			public void run() {
				try {
					// 已经在显示，内容已经更新
					if(mPopupWindow != null && mPopupWindow.isShowing()) {
						
						// 关闭
						mPopupWindow.dismiss();
						
					} else if(mContext != null && mIsPrepareData && mAdResources != null && mAdResources.isValid()) {
						
						// 更新标记
						mIsShowAd = true;
						
						// 创建窗口
						mPopupWindow = new PopupWindow(mContext);
						
						// 父视图
						mContentView = new RelativeLayout(mContext);
						
						// The same params size both the container and the ImageView, so the image
						// fills the ad area.
						WindowManager.LayoutParams params = getWindowLayoutParams();
						mContentView.setLayoutParams(params);
						
						// 加载子视图
						// 广告图片
						ImageView imageView = new ImageView(mContext);
						imageView.setScaleType(ScaleType.CENTER_CROP);
						imageView.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// Only URL actions are handled: logUrl is reported first, then an
								// http(s) url is wrapped into the transfer URL naming
								// BrowserActivity, being encoded once inside extras and again as
								// part of arg; other non-empty URLs pass through unchanged.
								if(mContext != null && mAdResources != null && mAdResources.isValid() && mAdResources.clickAction != null && mAdResources.clickAction instanceof AdUrlAction) {
									AdExtendHelper.sendAdLog(((AdUrlAction)mAdResources.clickAction).logUrl);
									String url = ((AdUrlAction)mAdResources.clickAction).url;
									// 把http加壳成android url
									if (!Utility.stringIsEmpty(url) && url.startsWith("http")) {
										url = "example://app.example/transfer?type=15" +
												"&arg=" + URLEncoder.encode("activity=com.jalronor.android.activity.BrowserActivity" +
												"&type=15" +
												"&extras=" + URLEncoder.encode("url=" + url));
									}
									if (!Utility.stringIsEmpty(url)) {
										BaseAppContext.getAppContext().handleRequest(mContext, url);
									}
								}
							}
						});
						mContentView.addView(imageView, params);
						
						// 关闭按钮(仅手机)
						TextView closeButton = new TextView(mContext);
						closeButton.setId(100000);
						closeButton.setTextSize(Utility.getSize(12));
						closeButton.setTextColor(Color.parseColor("#cc000000"));
						// Hidden until showPhoneCloseView runs after the image loads.
						closeButton.setVisibility(View.INVISIBLE);
						// The label text is a string resource looked up by the name close; without
						// one, or on TV, no label is added and mPhoneCloseView keeps its previous
						// value.
						int id = mContext.getResources().getIdentifier("close", "string", mContext.getPackageName());
						if(id > 0 && !Utility.isTV()) {
							String string = mContext.getResources().getString(id);
							
							closeButton.setText(string);
							
							RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							
							closeButton.setGravity(Gravity.CENTER);
							closeButton.setOnClickListener(new OnClickListener() {
								
								public void onClick(View v) {
									// 关闭广告
									onDestroy();
									
								}
							});
							
							closeButton.setMinWidth(Utility.getSize(72));
							closeButton.setMinHeight(Utility.getSize(36));
							closeButton.setBackgroundColor(Color.parseColor("#33000000"));
							mPhoneCloseView = closeButton;
							mContentView.addView(closeButton, closeParams);
						}
						
						// 参数初始化
						mPopupWindow.setWidth((mAdWidth > 0) ? mAdWidth : (mAdDefaultWidht > 0) ? mAdDefaultWidht : ViewGroup.LayoutParams.WRAP_CONTENT);
						mPopupWindow.setHeight((mAdHeight > 0) ? mAdHeight : (mAdDefaultHeight > 0) ? mAdDefaultHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
						
						// Not focusable, so key input stays with the Activity while touches on the
						// ad still reach it.
						mPopupWindow.setFocusable(false);
						mPopupWindow.setTouchable(true);
						mPopupWindow.setOutsideTouchable(false);
						mPopupWindow.setBackgroundDrawable(null);
						mPopupWindow.setContentView(mContentView);
						
						// 加载图片
						loadImg(getClass().getSimpleName(), mAdResources.imageUrl, imageView, imageView.hashCode());
						
						// 销毁监听
						mPopupWindow.setOnDismissListener(new OnDismissListener() {
							// Any dismissal, including the one at the top of this method, drops
							// the reference so the next call builds a new popup.
							public void onDismiss() {
								mPopupWindow = null;
							}
						});
						
						if(mContext != null) {
							// The animation style is looked up by name; 0 means none exists and
							// the default animation is kept.
							int observerPopupWindowAnimations = mContext.getResources().getIdentifier("MenuSetPopupAnimStyle", "style", Utility.getContext()
								.getPackageName());
							if (observerPopupWindowAnimations != 0)
								mPopupWindow.setAnimationStyle(observerPopupWindowAnimations);
						}
						
						// 加载监测代码
						AdExtendHelper.sendAdLog(mAdResources.logUrl);
						
						// 展开
						mPopupWindow.showAtLocation((View) mContext.findViewById(android.R.id.content), mGravity, mDefaultX, mDefaultY);
						
						// 开启定时销毁广告
						if(Utility.getMainHandler() != null && mAdResources.duration > 0)
							Utility.getMainHandler().postDelayed(mAutoCloseAd, mAdResources.duration);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}
}
