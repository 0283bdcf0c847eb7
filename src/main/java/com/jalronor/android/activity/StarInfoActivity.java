/*
 * Shows one star's profile and a paged grid of their videos, keyed by the intent extras starId,
 * imageUrl and starName. Once the window is attached, a posted task wires up the grid, fills the
 * header from what it already has, then starts a background star-info request and the first
 * video-page request. Both answers come back through RequestComplete or RequestError and are
 * routed by request code. Video pages pass through updateList on the UI thread, which advances
 * pageIndex. onLoadMore asks for later pages only after star info has arrived, because it uses
 * that star's id. Pausing locks the shared image loader and saves its status, which onResume
 * passes to AppHelper.refreshAdapter.
 */
package com.jalronor.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.BitmapUtils;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.adapter.WebVideoViewAdapter;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.StarInfo;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoList;
import com.jalronor.android.view.widget.EllipsizingTextView;
import com.jalronor.android.view.widget.MRRefreshGridView;

import java.io.File;
import java.util.ArrayList;

public class StarInfoActivity extends MRBaseActivity implements AsyncRequest, MRRefreshGridView.LoadMoreListener {
	
	private MRRefreshGridView gridView;
	private WebVideoViewAdapter gridAdapter;
	/**
	 * These codes tag each async request so RequestComplete and RequestError can tell the two
	 * answers apart, so they must stay distinct.
	 */
	private final int starInfoRequestCode = 1001;
	private final int videosRequestCode = 1002;
	/**
	 * pageIndex is the 1-based page to request next. totalCount comes from the last non-empty
	 * video list, and 0 means it is unknown, which blocks onLoadMore.
	 */
	private int pageIndex, totalCount;
	/**
	 * The server returns this with each page, and loadPage sends it back with the next request.
	 */
	private String timeLabel;
	private StarInfo starInfo;
	
	/**
	 * -1 means no status was saved. onResume only checks whether the value equals 0, then clears
	 * it.
	 */
	private int savedLoadStatus = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starinfo_activity);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The setup is posted so it runs after attachment. If handler is null, nothing is wired or
		// loaded.
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					gridView = (MRRefreshGridView) findViewById(R.id.starinfovideogridview);
					if (gridView != null) {
						float width = getResources().getDimension(R.dimen.dp_311);
						float height = getResources().getDimension(R.dimen.dp_207);
						// The cell size is passed height first, then width.
						gridAdapter = new WebVideoViewAdapter((int)height, (int)width, 9);
						
						gridView.setAdapter(gridAdapter);
						gridView.setRefreshListener(StarInfoActivity.this);
						gridView.setScrollListener(gridAdapter);
						// On key-down, DPAD center or Enter clicks the selected cell. The event is
						// consumed even when no cell is selected, and key-up events fall through.
						gridView.setOnKeyListener(new View.OnKeyListener() {
							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event) {
								final View selectedView = gridView.getSelectedView();
								if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && 
									event.getAction() == KeyEvent.ACTION_DOWN) {
									if (selectedView != null) selectedView.performClick();
									return true;
								}
								return false;
							}				
						});
					}
					
					Intent intent = getIntent();
					if (intent.hasExtra("starId")) {
						pageIndex = 1;
						String thumbnailUrl = "";
						
						if (intent.hasExtra("imageUrl")) {
							thumbnailUrl = intent.getStringExtra("imageUrl");
						}
						if (intent.hasExtra("starName")) {
							showTitle(intent.getStringExtra("starName"));
						}
						ImageView starinfothumbnail = (ImageView) findViewById(R.id.starinfothumbnail);
						// starInfo is normally still null on the first attach, so the imageUrl
						// extra is the usual source.
						if (TextUtils.isEmpty(thumbnailUrl) && starInfo != null) thumbnailUrl = starInfo.getImageUrl();
						loadThumbnail(thumbnailUrl, starinfothumbnail);

						if (starInfo != null) {
							TextView starinfocountry = (TextView) findViewById(R.id.starinfocountry);
							if (starinfocountry != null) starinfocountry.setText(starInfo.getCountry());
							showTitle(starInfo.getName());
							EllipsizingTextView starinfordes = (EllipsizingTextView) findViewById(R.id.starinfordes);
							if (starinfordes != null) {
								starinfordes.setMaxLines(10);
								starinfordes.setText(starInfo.getDesc());
							}
							
							ImageView starinfoBg = (ImageView) findViewById(R.id.starinfoBg);
							loadThumbnail(starInfo.getBgImgUrl(), starinfoBg);
						} 
						// A negative id skips both requests, but the loading indicator is still
						// shown.
						final int starId = getIntent().getIntExtra("starId", 0);
						showLoading();
						if (starId >= 0) {
							Utility.runInBackgroundOnNewCachedThreadPool(new Runnable() {
								@Override
								public void run() {
									WebDataApi.requestStarInfo(AppSettings.buildStarInfoUrl(starId), StarInfoActivity.this, starInfoRequestCode);
								}
							});
						}
						// The first page (pageIndex 1) is requested in parallel with the star
						// info.
						loadPage(starId, false);
					}
				}
			});
		}
	}
	
	private void showTitle(String value) {
		TextView tv = (TextView) findViewById(R.id.titleView);
		tv.setText(value);		
	}
	
    private void updateList(final ArrayList<Object> items) {
    	Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				if (gridAdapter != null) {
					// Page 1 replaces the grid and prefetches two rows. For example, 4 columns
					// prefetch positions 0 to 7. An empty or null result shows emptyMessage
					// instead.
					if (pageIndex == 1) {
						if (items != null && items.size() > 0) {
							findViewById(R.id.emptyMessage).setVisibility(View.GONE);
							if (gridView != null) {
								gridView.setSelection(0);
								gridAdapter.onPrefetchRange(0, gridView.getNumColumns() * 2 - 1);
							}
						} else {
							findViewById(R.id.emptyMessage).setVisibility(View.VISIBLE);
						}
						gridAdapter.setItems(items);
					} else {
						boolean isLastItemVisible = false;
						if (gridView != null) isLastItemVisible = gridView.isLastItemVisible();
						// This scrolls to the new rows only when the user sits at the bottom and a
						// load is still marked as in progress. Otherwise it just prefetches the
						// current visible range.
						if (gridView != null && isLastItemVisible && (items != null && items.size() > 0) && isLoading()) {
							//把第一个新行滚动到可视区域
							gridView.selectFirstNewItem(items);
							gridView.notifyVisibleRange();
						} else {
							//需要考虑loading图的回收和下载
							if (gridView != null) {
								gridAdapter.onPrefetchRange(gridView.getFirstVisiblePosition(), gridView.getLastVisiblePosition());
							}
						}
						if (isLastItemVisible) {
							gridAdapter.addItems(items);
						} else {
							gridAdapter.appendItems(items);
						}
					}
					// pageIndex advances only on a non-empty page, so a failed or empty page is
					// asked for again with the same index.
					if (items != null && items.size() > 0) pageIndex++;
					if (gridView != null) gridView.resetLoading();
				}
				
				dismissLoadingDelayed();
			}
    	});
	}

	/**
	 * loadingPopup only decides whether to show the indicator. pageIndex and timeLabel are read
	 * when the background task runs, not when it is scheduled.
	 */
	private void loadPage(final int starId, final boolean loadingPopup) {
		if (starId < 0) return;
		if (loadingPopup) {
			showLoading();
		}
		Utility.runInBackgroundOnNewCachedThreadPool(new Runnable() {
			public void run() {
				String url = AppSettings.buildStarVideoUrl(pageIndex, AppSettings.getPageSize(), starId);
				if (!Utility.stringIsEmpty(timeLabel)) {
					// The time label is URL-encoded and appended after an & separator.
					url = String.format("%s%s%s", url, "&time-label=", Utility.encode(timeLabel));
				}
				WebDataApi.requestWebVideoPage(url, pageIndex, StarInfoActivity.this, videosRequestCode, true);				
		}});
	}
	   
    /**
     * A non-zero tag marks a view whose load has already started, so each ImageView loads only
     * once. A cached file is decoded directly. Otherwise the image is downloaded in the background
     * and decoded on the UI thread if the activity is still alive. A failed download is ignored
     * and leaves the tag set, so it is not retried.
     */
    private void loadThumbnail(final String url, final ImageView image) {
		if (TextUtils.isEmpty(url) || image == null) return;
    	if (Utility.parseInt(image.getTag()) != 0) return; 
    	final String iconPath = WebVideo.getIconPath(url);
    	if (Utility.stringIsEmpty(iconPath)) return;
    	image.setTag(Integer.valueOf(1));
    	File file = new File(iconPath);
    	if (file.exists()) {
    		loadCachedImage(iconPath, image, false);
    	} else {
    		Utility.runInBackgroundAsync(new Runnable() {
				@Override
				public void run() {
					try {
						MRImageLoader.loadImageFromWeb(url, iconPath);
						Utility.runInUIThread(new Runnable() {
							@Override
							public void run() {
								if (!StarInfoActivity.this.isDestroyed()) loadCachedImage(iconPath, image, false);
							}
						});
					} catch (Exception e) {
					}
				}
			});
    	}
    }

	/**
	 * Decodes the file and, when asked, resizes it to the view's current size. The original is
	 * recycled only when the resize returned a different bitmap. On OutOfMemoryError the view is
	 * left unchanged and a GC is requested.
	 */
	static void loadCachedImage(String iconPath, ImageView image, boolean needResize) {
		if (TextUtils.isEmpty(iconPath) || image == null) return;
		Bitmap bmp = BitmapUtils.loadBitmap(iconPath);
		if (bmp != null) {
			try {
				Bitmap newbmp = null;
				if (needResize)
					newbmp = Utility.resizeBitmap(bmp, image.getWidth(), image.getHeight());
				if (newbmp != null && newbmp != bmp) bmp.recycle();
				else newbmp = bmp;
				image.setImageBitmap(newbmp);
				((BitmapDrawable)image.getDrawable()).setAntiAlias(true);
			} catch (OutOfMemoryError e) {
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The loader is only locked when the grid holds items.
		if (gridAdapter != null && gridAdapter.getCount() > 0) {
			MRImageLoader.getImageLoader().lock();
			savedLoadStatus = MRImageLoader.getImageLoader().getLoadStatus(gridView);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-renders the visible range. The flag is true only when the saved status was 0.
		if (gridAdapter != null && gridAdapter.getCount() > 0 && gridView != null) AppHelper.refreshAdapter(gridAdapter, gridView.getFirstVisiblePosition(), gridView.getLastVisiblePosition(), 9, savedLoadStatus == 0);
		savedLoadStatus = -1;
	}

	@Override
	protected void onDestroy() {
		// Late callbacks check isDestroyed before touching these fields.
		starInfo = null;
		gridView = null;
		timeLabel = null;
		if (gridAdapter != null) {
			gridAdapter.release();
			gridAdapter = null;
		}
		super.onDestroy();
	}
		
	// true once every video of the star has been loaded
	@Override
	public final boolean showLoadingPopup() {
		// For example, totalCount 40 with 40 items returns true. An unknown total of 0 always
		// returns false.
		if (totalCount > 0 && gridAdapter != null) {
			if (gridAdapter.getCount() == totalCount) return true;
		}
		return false;
	}

	@Override
	public final void onLoadMore(boolean immediately, boolean last) {
		// The next page is loaded only when this is not the last call, the total is known, more
		// items remain and star info has arrived. Every other case resets the loading state
		// instead.
		if (!last && totalCount > 0 && gridAdapter != null && totalCount > gridAdapter.getCount() && starInfo != null) {
			loadPage(starInfo.getId(), immediately);
		} else {
			if (last) {				
				showToast(getString(R.string.toast_listloadcomplete), Gravity.BOTTOM);
				if (gridView != null) {
					if (gridAdapter != null) {
						gridAdapter.onPrefetchRange(gridView.getFirstVisiblePosition(), gridView.getLastVisiblePosition());
					}
					// After the end-of-list toast, the loading state is held for 3000 ms before it
					// is reset.
					gridView.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (gridView != null) gridView.resetLoading();
						}
					}, 3000);
				}
			} else {
				if (gridView != null) {
					if (gridAdapter != null) {
						gridAdapter.onPrefetchRange(gridView.getFirstVisiblePosition(), gridView.getLastVisiblePosition());
					}
					gridView.resetLoading();
				}
			}
		}
	}
	
	@Override
	public void RequestComplete(Object requestCode, Object result) {
		if (isDestroyed()) return;
		// A null result is handled as an error with code 0.
		if (result == null) {
			RequestError(requestCode, 0, null);
			return;
		}
		
		if ((Integer)requestCode == starInfoRequestCode) {
			starInfo = (StarInfo)result;
			Utility.runInUIThread(new Runnable() {
				public void run() {
					String thumbnailUrl = starInfo.getImageUrl();
					ImageView starinfothumbnail = (ImageView) findViewById(R.id.starinfothumbnail);
					// If the view was already tagged from the imageUrl extra, this call does
					// nothing.
					loadThumbnail(thumbnailUrl, starinfothumbnail);
					TextView starinfocountry = (TextView) findViewById(R.id.starinfocountry);
					if (starinfocountry != null) starinfocountry.setText(starInfo.getCountry());
					showTitle(starInfo.getName());
					EllipsizingTextView starinfordes = (EllipsizingTextView) findViewById(R.id.starinfordes);
					if (starinfordes != null) {
						starinfordes.setMaxLines(10);
						starinfordes.setText(starInfo.getDesc());
					}
					ImageView starinfoBg = (ImageView) findViewById(R.id.starinfoBg);
					loadThumbnail(starInfo.getBgImgUrl(), starinfoBg);
				}
			});
		} else if ((Integer) requestCode == videosRequestCode) {
			ArrayList<Object> videos = null;
			if (result != null && (result instanceof WebVideoList)) {
				WebVideoList list = (WebVideoList)result;
				// An empty list leaves videos null, which updateList handles like a failure.
				// totalCount and timeLabel keep their previous values.
				if (list != null && list.videos != null && list.videos.size() > 0) {
					totalCount = list.totalCount;
					timeLabel = list.timeLabel;
					// A stale time label sets pageIndex back to 1. When updateList runs, it then
					// treats the page as the first one and replaces the grid.
					if (!Utility.stringIsEmpty(timeLabel) && list.outofDate) {
						pageIndex = 1;
						if (Utility.DEBUG) {
							showToast(getString(R.string.data_overdue_firstpage), Gravity.BOTTOM);
						}
					}
					videos = new ArrayList<Object>(list.videos);
				}
			}
			updateList(videos);
		}
	}

	@Override
	public void RequestError(Object requestCode, int errcode, String errmsg) {
		if (isDestroyed()) return;
		AppHelper.handleErrorCode(errcode);
		// Only video failures touch the grid, and on page 1 this shows emptyMessage. A star-info
		// failure leaves the header as it is.
		if ((Integer) requestCode == videosRequestCode) {	
			updateList(null);
		}
}
}
