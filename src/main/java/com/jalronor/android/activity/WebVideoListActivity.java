/*
 * Shows a paged grid of videos or stars for one category, driven by tabs and filters fetched from
 * the network. Once attached, the activity requests the category's navigation tabs, and a tab
 * click picks a grid adapter and loads the first page; scrolling then requests more pages. Replies
 * return through RequestComplete or RequestError, tagged with one of three request codes, and are
 * routed to updateConditions or showResult on the UI thread. The conditions map holds the active
 * tab under conditionKey plus filter choices keyed by parameter name, while pageIndex and
 * timeLabel carry paging state between loadList calls and are reset whenever a selection starts
 * over from page one.
 */
package com.jalronor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.adapter.ImageLoadController;
import com.jalronor.android.adapter.StarAdapter;
import com.jalronor.android.adapter.WebVideoViewAdapter;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.FilterCondition;
import com.jalronor.android.model.NavCondition;
import com.jalronor.android.model.StarList;
import com.jalronor.android.model.WebVideoCondition;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoList;
import com.jalronor.android.view.MenuView;
import com.jalronor.android.view.WebVideoFilterConditionItemView;
import com.jalronor.android.view.WebVideoFilterConditionView;
import com.jalronor.android.view.WebVideoListTopToolView;
import com.jalronor.android.view.widget.BottomPopup;
import com.jalronor.android.view.widget.MRRefreshGridView;
import com.jalronor.android.view.widget.MRScrollView;
import com.jalronor.android.view.widget.MRTabContainerView;

import java.util.ArrayList;
import java.util.HashMap;

public class WebVideoListActivity extends MRBaseActivity implements AsyncRequest, MenuView.OnMenuActionListener, WebVideoFilterConditionItemView.FilterConditionListener, MRRefreshGridView.LoadMoreListener, MRScrollView.ScrollOffsetListener {
	private WebVideoListTopToolView topToolView;
	private MRTabContainerView conditionLayout;
	private MRRefreshGridView gridView;
	private ImageView topImage;
	private ImageView bottomImage;
	private MRScrollView conditionScrollView;
	private ImageLoadController adapter;
	/**
	 * Total item count from the last non-empty list reply; paging stops once the adapter holds
	 * this many items.
	 */
	private int totalCount;
	/**
	 * Channel id from the navigation reply, sent with every list URL.
	 */
	private int channelId;
	/**
	 * Label echoed from the last reply and appended to the next page's URL; cleared whenever a new
	 * selection restarts from page one.
	 */
	private String timeLabel;
	private BottomPopup menuPopup;
	/**
	 * Active tab is stored under conditionKey and filter choices under their paramName, so each
	 * parameter keeps at most one value.
	 */
	private HashMap<String, WebVideoCondition> conditions;
	private int categoryId;
	/**
	 * The three codes are passed as the request tag and compared in RequestComplete and
	 * RequestError to route each reply.
	 */
	private final int navRequestCode = 1001;
	private final int listRequestCode = 1002;
	private final int moreRequestCode = 1003;
	private final String conditionKey = "jalronor_condition_key";
	/**
	 * Next page to request, starting at 1; showResult advances it after every non-empty page.
	 */
	private int pageIndex = 1;
	/**
	 * Image-loader status captured in onPause, or -1 when none was captured.
	 */
	private int lastLoadStatus = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webvideolist_activity);
		topToolView = (WebVideoListTopToolView)findViewById(R.id.topView);
		conditionLayout = (MRTabContainerView)findViewById(R.id.conditionLayoutview);
		gridView = (MRRefreshGridView)findViewById(R.id.webvideogridview);
		topImage = (ImageView)findViewById(R.id.list_topImg);
		bottomImage = (ImageView)findViewById(R.id.list_bottomImg);
		conditionScrollView = (MRScrollView)findViewById(R.id.conditionScrollView);
	}
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Setup is posted to the handler, so with a null handler no listeners are set and no
		// request is made.
		if(handler != null)
			handler.post(new Runnable() {
				@Override
				public final void run() {
					// Falls back to category 1 when the intent carries no categoryId.
					categoryId = getIntent().getIntExtra("categoryId", 1);
					if(topToolView != null)
						topToolView.setTitleAndCondition(getIntent().getStringExtra("categoryTitle"), "");
					if(gridView != null) {
						gridView.setRefreshListener(WebVideoListActivity.this);
						// Enter or D-pad center on key down clicks the selected grid cell and
						// consumes the event; key up and other keys are left to the grid.
						gridView.setOnKeyListener(new View.OnKeyListener() {
							@Override
							public final boolean onKey(View v, int keyCode, KeyEvent event) {
								boolean ret = false;
								View focusView = gridView.getSelectedView();
								if(keyCode == KeyEvent.KEYCODE_ENTER
										|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
									if(event.getAction() == KeyEvent.ACTION_DOWN && focusView != null) {
										focusView.performClick();
										ret = true;
									}
								}
								return ret;
							}
						});
					}
					if(conditionScrollView != null) {
						conditionScrollView.setOnOffsetListener(WebVideoListActivity.this);
					}
					// The map starts empty, so the first tab click counts as a new item and
					// triggers a load.
					conditions = new HashMap<String, WebVideoCondition>();
					showLoading();
					// The reply arrives in RequestComplete with navRequestCode and is turned into
					// tabs by updateConditions.
					WebDataApi.requestTvNavigation(AppSettings.buildTvNavUrl(categoryId), WebVideoListActivity.this, Integer.valueOf(navRequestCode), true);
				}
			});
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Only when the grid has items: the image loader is locked and its status for the grid is
		// remembered for onResume.
		if(adapter != null && adapter.getCount() > 0) {
			MRImageLoader.getImageLoader().lock();
			lastLoadStatus = MRImageLoader.getImageLoader().getLoadStatus(gridView);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(adapter != null && adapter.getCount() > 0 && gridView != null) {
			// Refreshes the visible range; the last argument is true only when the status captured
			// in onPause was 0.
			AppHelper.refreshAdapter(adapter, 
					gridView.getFirstVisiblePosition(), 
					gridView.getLastVisiblePosition(),
					9,
					lastLoadStatus == 0 ? true : false);
		}
		// Cleared so a later resume does not reuse a status from an earlier pause.
		lastLoadStatus = -1;
	}
	@Override
	protected void onDestroy() {
		// Loading indicator is dismissed before the superclass teardown runs.
		dismissLoading();
		super.onDestroy();
		if(adapter != null) {
			adapter.release();
			adapter = null;
		}
		if(conditions != null) {
			conditions.clear();
			conditions = null;
		}
		// Dismisses any open menu popup.
		onMenuKey();
		topToolView = null;
		conditionLayout = null;
		gridView = null;
		topImage = null;
		bottomImage = null;
		conditionScrollView = null;
	}
	/**
	 * Builds the tab bar from the navigation reply, or shows the empty message when the reply is
	 * null or has no items, which is also the navigation error path.
	 */
	private void updateConditions(final NavCondition navCondition) {
		Utility.runInUIThread(new Runnable() {
            @Override
            public final void run() {
				// channelId keeps its old value when the navigation reply is null.
				if(navCondition != null)
					channelId = navCondition.channelId;
				if(conditionLayout != null && navCondition != null && navCondition.getConditionItems() != null && navCondition.getConditionItems().size() > 0) {
					findViewById(R.id.emptyMessage).setVisibility(View.GONE);
					conditionLayout.setVisibility(View.VISIBLE);
					final int count = navCondition.getConditionItems().size();
					String[] tabNames = new String[count];
					Object[] tabTags = new Object[count];
					// A null entry leaves a null name and tag at that index.
					for(int i = 0; i < count; i++) {
						WebVideoCondition condition= navCondition.getConditionItems().get(i);
						if(condition != null) {
							tabNames[i] = condition.name;
							tabTags[i] = condition;
						}
					}
					conditionLayout.setOnTabClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							final Object tag = v.getTag();
							if(tag != null && tag instanceof WebVideoCondition) {
								WebVideoCondition condition = (WebVideoCondition)tag;
								if(conditions == null) 
									conditions = new HashMap<String, WebVideoCondition>(); 
								// Computed before the put below, so clicking the tab already
								// stored under conditionKey finds it present and does not reload.
								boolean isItemExisting = conditions.containsValue(condition);
								// Captured before being overwritten so the adapter switch can tell
								// whether the previous tab showed stars.
								final WebVideoCondition lastCondition = conditions.get(conditionKey);
								// The search tab is never stored, so the current selection and
								// page survive opening search.
								if(!"sou_suo".equals(condition.paramValue)) {
									pageIndex = 1;
									conditions.put(conditionKey, condition);
								}
								if("sou_suo".equals(condition.paramValue)) {
									Intent intent = new Intent(WebVideoListActivity.this, SearchActivity.class);
									WebVideoListActivity.this.startActivity(intent);
								}
								else if("shai_xuan".equals(condition.paramValue)) {
									if(condition != null) {
										if("qiu_xing".equals(condition.paramValue)) {
											if(adapter != null) {
												ImageLoadController.clearImageQueue();
												adapter.setItems(null);
												adapter = null;
											}
											adapter = new StarAdapter();
											gridView.setAdapter(adapter);
											gridView.setScrollListener(adapter);
										} else {
											// Leaving the star tab discards the StarAdapter so a
											// video adapter is created; an existing video adapter
											// is kept.
											if(adapter != null && lastCondition != null && "qiu_xing".equals(lastCondition.paramValue)) {
												ImageLoadController.clearImageQueue();
												adapter.setItems(null);
												adapter = null;
											}
											if(adapter == null) {
												adapter = new WebVideoViewAdapter((int)getResources().getDimension(R.dimen.dp_207), (int)getResources().getDimension(R.dimen.dp_311), 9);
												gridView.setAdapter(adapter);
												gridView.setScrollListener(adapter);
											}
										}
									}
									
									// Cached filters for this category; when absent or empty they
									// are fetched first.
									ArrayList<FilterCondition> filters = WebVideoContext.shareInstance.getCurrentFilterCondition(categoryId);
									if(filters == null || filters.size() <= 0) {
										WebVideoContext.shareInstance.getTvFilterList(categoryId, new WebVideoContext.OnLoadContextListener() {
											@Override
											public final void OnLoadSuccess(final Object conditions) {
												// Checked again inside the runnable because the
												// activity may be destroyed between the callback and
												// the UI-thread run.
												if(!isActivityDestroyed())
													Utility.runInUIThread(new Runnable() {
														@Override
														public final void run() {
															if(!isActivityDestroyed())
															{
																WebVideoFilterConditionView filterView = (WebVideoFilterConditionView) LayoutInflater.from(WebVideoListActivity.this).inflate(R.layout.webvideofiltercondition_layout, null);
																BottomPopup dlg = new BottomPopup(WebVideoListActivity.this, filterView, 0, BottomPopup.PopupPosition.Bottom);
																dlg.getContentView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
																dlg.updateLayout();
																filterView.setConditions((ArrayList<FilterCondition>)conditions, WebVideoListActivity.this);
															}
														}	
													});
											}
											
											@Override
											public final void OnLoadError(final int errorCode, String errentity) {
												if(!isActivityDestroyed()) {
													// When the error code is handled there, no popup is
													// shown.
													if(AppHelper.handleErrorCode(errorCode))
														return;
													Utility.runInUIThread(new Runnable() {
														@Override
														public final void run() {
															if(!isActivityDestroyed()) { 
																WebVideoFilterConditionView filterView = (WebVideoFilterConditionView) LayoutInflater.from(WebVideoListActivity.this).inflate(R.layout.webvideofiltercondition_layout, null);
																// On error the popup gets a fixed dp_328 height and
																// null conditions, unlike the success path.
																BottomPopup dlg = new BottomPopup(WebVideoListActivity.this, filterView, (int)getResources().getDimension(R.dimen.dp_328), BottomPopup.PopupPosition.Bottom); 
																dlg.getContentView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
																dlg.updateLayout();
																filterView.setConditions(null, WebVideoListActivity.this);
															}
														}	
													});
												}
											}
										});
									} else if(!isActivityDestroyed()) {
										// filters are already cached, show them right away
										WebVideoFilterConditionView filterView = (WebVideoFilterConditionView) LayoutInflater.from(WebVideoListActivity.this).inflate(R.layout.webvideofiltercondition_layout, null);
										BottomPopup dlg = new BottomPopup(WebVideoListActivity.this, filterView, 0, BottomPopup.PopupPosition.Bottom);
										dlg.getContentView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
										dlg.updateLayout();
										filterView.setConditions(filters, WebVideoListActivity.this);
									}
								}
								else if(!isItemExisting) {
									timeLabel = "";
									pageIndex = 1;
									if(condition != null) {
										// The star tab always gets a fresh StarAdapter, dropping
										// queued image loads and items of the old one.
										if("qiu_xing".equals(condition.paramValue)) {
											if(adapter != null) {
												ImageLoadController.clearImageQueue();
												adapter.setItems(null);
												adapter = null;
											}
											adapter = new StarAdapter();
											gridView.setAdapter(adapter);
											gridView.setScrollListener(adapter);
										} else {
											if(adapter != null && lastCondition != null && "qiu_xing".equals(lastCondition.paramValue)) {
												ImageLoadController.clearImageQueue();
												adapter.setItems(null);
												adapter = null;
											}
											if(adapter == null) { 
												adapter = new WebVideoViewAdapter((int)getResources().getDimension(R.dimen.dp_207), (int)getResources().getDimension(R.dimen.dp_311), 9);
												gridView.setAdapter(adapter);
												gridView.setScrollListener(adapter);
											}
										}
									}
									findViewById(R.id.emptyMessage).setVisibility(View.GONE);
									loadList(condition, true);
								}
							}
						}
					});
					conditionLayout.setTabs(tabNames, tabTags);
					// Focus is requested in a post so it happens after the tabs have been laid
					// out.
					conditionLayout.post(new Runnable() {
						@Override
						public final void run() {
							conditionLayout.requestFocus();
						}
					});
					if(conditionLayout != null && conditionLayout.getChildCount() > 0) {
						// Passes a null KeyEvent, so the container's onKeyDown must accept a
						// missing event.
						conditionLayout.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
					}
				} else {
					conditionLayout.setVisibility(View.GONE);
					findViewById(R.id.emptyMessage).setVisibility(View.VISIBLE);
					// No list load follows on this path, so the loading indicator is dismissed
					// here.
					dismissLoadingDelayed();
				}
			}
		});
	}
	/**
	 * val is either one WebVideoCondition from a tab or a list of conditions from the filters;
	 * null does nothing.
	 */
	private void loadList(final Object val, final boolean showLoading) {
		if(val != null) {
			// On page 1, old items, queued image loads and saved selection are cleared before the
			// request so stale entries do not remain shown.
			if(adapter != null && pageIndex == 1) {
				if(adapter.getCount() > 0)
					adapter.setItems(null);
				ImageLoadController.clearImageQueue();
				if(gridView != null)
					gridView.resetSavedSelection();
			}
			if(showLoading)
				showLoading();
			// URL building and the request run on a background pool thread; only the toolbar title
			// is posted back to the handler.
			Utility.runInBackgroundOnNewCachedThreadPool(new Runnable() {
				public final void run() {
					if(val != null) {
						String title = "";
						String condition = "";
						boolean isStar = false;
						if(val instanceof WebVideoCondition) {
							WebVideoCondition webCondition = (WebVideoCondition)val;
							if(webCondition != null) {
								title = webCondition.name;
								condition = WebVideoCondition.getQueryString(webCondition);
								// Star mode applies only to a single qiu_xing tab; a filter list
								// always requests videos.
								isStar = "qiu_xing".equals(webCondition.paramValue);
							}
						} else if(val instanceof ArrayList<?>) {
							ArrayList<?> webConditions = (ArrayList<?>)val;
							ArrayList<WebVideoCondition> videoConditions = (ArrayList<WebVideoCondition>)webConditions;
							if(videoConditions != null) {
								// The list is a fresh copy of the map values made by callers, so
								// sorting it in place leaves the map untouched.
								WebVideoCondition.sortWebVideoCondition(videoConditions, true);
								title = WebVideoCondition.getQueryValueString(videoConditions);
								condition = WebVideoCondition.getQueryString(videoConditions);
							}
						}
						if(handler != null) {
							final String title1 = title;
							handler.post(new Runnable() {
								@Override
								public final void run() {
									if(topToolView != null)
										topToolView.setCondition(title1);
								}
							});
						}
						// pageIndex is read when this runs, so it reflects any reset or increment
						// made before then.
						String url = AppSettings.buildVideoListUrl(pageIndex, AppSettings.getPageSize(), condition, channelId, categoryId);
						// A non-empty label is URL-encoded and added as a time-label parameter.
						if(!Utility.stringIsEmpty(timeLabel))
							url = String.format("%s%s%s", url, "&time-label=", Utility.encode(timeLabel));
						// Page 1 is tagged listRequestCode and later pages moreRequestCode; for
						// example pageIndex 3 sends moreRequestCode.
						if(isStar)
							WebDataApi.requestStarList(url, pageIndex, WebVideoListActivity.this, Integer.valueOf(pageIndex == 1 ? listRequestCode : moreRequestCode));
						else
							WebDataApi.requestWebVideoPage(url, pageIndex, WebVideoListActivity.this, Integer.valueOf(pageIndex == 1 ? listRequestCode : moreRequestCode), true);
					}
				}
			});
		}
	}
	private void showResult(final ArrayList<Object> list, final Object code) {
		Utility.runInUIThread(new Runnable() {
            @Override
            public final void run() {
				// With no adapter, only the loading indicator is dismissed.
				if(adapter != null) {
					// Any non-empty page advances the index, for example page 1 with 20 items
					// moves it to 2; empty pages leave it unchanged.
					if(list != null && list.size() > 0)
						pageIndex++;
					if(listRequestCode == (Integer)code) {
						if(list != null && list.size() > 0) {
							findViewById(R.id.emptyMessage).setVisibility(View.GONE);
							if(gridView != null) 
								gridView.setSelection(0);
							// Prefetches the first two rows; with 5 columns that is positions 0 to
							// 9.
							adapter.onPrefetchRange(0, gridView.getNumColumns() * 2 - 1);
						} else {
							findViewById(R.id.emptyMessage).setVisibility(View.VISIBLE);
						}
						// First-page results replace the adapter contents, empty or not.
						adapter.setItems(list);
					} else if(moreRequestCode == (Integer)code) { 
						boolean isLastItemVisible = false;
						if(gridView != null) {
							isLastItemVisible = gridView.isLastItemVisible();
						}
						// When the user is at the end of the grid and still loading, selection
						// moves to the first new item; otherwise the visible range is prefetched.
						if(gridView != null && isLastItemVisible && list != null && list.size() > 0 && isLoading()) {
							gridView.selectFirstNewItem(list);
							gridView.notifyVisibleRange(); 
						}
						else if(gridView != null)
							adapter.onPrefetchRange(gridView.getFirstVisiblePosition(), gridView.getLastVisiblePosition());
						// Items are added one way when the last item is visible and appended
						// another way otherwise.
						if(isLastItemVisible)
							adapter.addItems(list);
						else
							adapter.appendItems(list);
					}
					// Releases the grid's loading state so it can ask for the next page.
					if(gridView != null)
						gridView.resetLoading();
				}
				dismissLoadingDelayed();
			}
		});
	}
	@Override
	public void RequestComplete(Object code, Object result) {
		// Replies arriving after destroy are dropped.
		if(isActivityDestroyed()) 
			return;
		
		if(result != null) {
			if(navRequestCode == (Integer)code)
				updateConditions((NavCondition)result);
			else if(listRequestCode == (Integer)code || moreRequestCode == (Integer)code) {
				boolean outOfData = false;
				ArrayList<Object> list = null;
				if(result != null && result instanceof WebVideoList) {
					WebVideoList videoList = (WebVideoList)result;
					// An empty reply leaves list null and the totals unchanged, so showResult
					// treats it as an empty page.
					if(videoList != null && videoList.videos != null && videoList.videos.size() > 0) {
						totalCount = videoList.totalCount;
						timeLabel = videoList.timeLabel;
						outOfData = videoList.outofDate;
						list = new ArrayList<Object>(videoList.videos);
					}
				} else if(result != null && result instanceof StarList) {
					StarList starList = (StarList)result;
					if(starList != null && starList.stars != null && starList.stars.size() > 0) {
						totalCount = starList.totalCount;
						timeLabel = starList.timeLabel;
						outOfData = starList.outofDate;
						list = new ArrayList<Object>(starList.stars);
					}
				}
				// outdated data: treat the result as a fresh first page
				if(list != null && list.size() > 0 && !Utility.stringIsEmpty(timeLabel) && outOfData) {
					// Needs a non-empty timeLabel; resetting to page 1 makes showResult replace
					// the grid and advance pageIndex to 2.
					pageIndex = 1;
					code = listRequestCode;
					if(Utility.DEBUG)
						showToast(getString(R.string.data_overdue_firstpage), Gravity.BOTTOM);
				}
				showResult(list, code);
			}
		} else
			RequestError(code, 0, null);
	}
	@Override
	public void RequestError(Object code, int errorCode, String errentity) {
		if(!isActivityDestroyed()) {
			// The return value is ignored; navigation failure still shows the empty state, and
			// list failure calls showResult with null, which keeps pageIndex and resets grid
			// loading.
			AppHelper.handleErrorCode(errorCode);
			if(navRequestCode == (Integer)code) 
				updateConditions((NavCondition)null);
			else if(listRequestCode == (Integer)code || moreRequestCode == (Integer)code) 
				showResult(null, code);
		}
	}
	@Override
	public final void onConditionSelected(WebVideoCondition condition) {
		if(condition != null) {
			if(conditions == null)
				conditions = new HashMap<String, WebVideoCondition>();
			condition.isInit = false;
			timeLabel = "";
			conditions.put(condition.paramName, condition);
			if(conditions != null && conditions.size() > 0) {
				pageIndex = 1;
				loadList(new ArrayList<WebVideoCondition>(conditions.values()), true);
			}
		}
	}
	@Override
	public final boolean showLoadingPopup() {
		// True only when everything has been loaded, for example totalCount 40 and 40 items in the
		// adapter.
		return totalCount > 0 && adapter != null && adapter.getCount() == totalCount;
	}
	@Override
	public final void onLoadMore(boolean showLoading, boolean isFirstPage) {
		// Requests the next page only when fewer items than the total are loaded and a selection
		// exists.
		if(!isFirstPage && totalCount > 0 && adapter != null && totalCount > adapter.getCount() && conditions != null && conditions.size() > 0) {
			WebVideoCondition lastCondition = conditions.get(conditionKey);
			if(lastCondition != null) {
				// Under the filter tab all conditions are resent so filters persist across pages;
				// otherwise only the stored tab is used.
				if("shai_xuan".equals(lastCondition.paramValue)) 
					loadList(new ArrayList<WebVideoCondition>(conditions.values()), showLoading);
				else
					loadList(lastCondition, showLoading);
			}
		} else if(isFirstPage){
			// On this path the grid's loading state is reset after 3000 ms.
			showToast(getString(R.string.toast_listloadcomplete), Gravity.BOTTOM);
			if(gridView != null) { 
				adapter.onPrefetchRange(gridView.getFirstVisiblePosition(), gridView.getLastVisiblePosition());
				gridView.postDelayed(new Runnable() {
					@Override
					public final void run() {
						if(gridView != null)
							gridView.resetLoading();
					}
				}, 3000);
			}
		} else if(gridView != null) {
			// Nothing more to load, so the visible range is prefetched and loading is reset at
			// once.
			adapter.onPrefetchRange(gridView.getFirstVisiblePosition(), gridView.getLastVisiblePosition());
			gridView.resetLoading();
		}
	}
	@Override
	public final HashMap<String, WebVideoCondition> getSelectedConditions() {
		return conditions;
	}
	@Override
	public final void onConditionCleared(WebVideoCondition condition) {
		if(condition != null) {
			if(conditions == null)
				conditions = new HashMap<String, WebVideoCondition>();
			condition.isInit = true;
			conditions.put(condition.paramName, condition);
		}
	}
	@Override
	public final void onOffsetChanged(int offset) {
		// show the scroll hint arrows only while there is more to scroll
		if(conditionScrollView != null) {
			if(topImage != null) { 
				// The top arrow shows once the view is scrolled past offset 0.
				topImage.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
			}
			if(bottomImage != null) {
				// A negative maximum leaves the bottom arrow unchanged; with a maximum of 120,
				// offset 120 hides it.
				int maxOffset = conditionScrollView.getScrollOverflow();
				if(maxOffset >= 0)
					bottomImage.setVisibility((offset >= maxOffset) ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if(menuPopup != null && menuPopup.isShowing()) {
				menuPopup.dismiss();
				menuPopup = null;
			}
			MenuView menuView = (MenuView) LayoutInflater.from(WebVideoListActivity.this).inflate(R.layout.menuview_layout, null);
			menuPopup = new BottomPopup(WebVideoListActivity.this, menuView, BottomPopup.PopupPosition.HeightWrapContentBottom);
			// The popup is shown before its background and layout are adjusted.
			menuPopup.show();
			menuPopup.getContentView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
			menuPopup.updateLayout();
			int[] icons = {R.drawable.icon_menuseach};
			int[] strings = {R.string.search};
			menuView.showItems(strings, icons, this);
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
	@Override
	public final void onItemSelected(int itemId) {
		switch(itemId) {
		case R.string.search:
			startActivity(new Intent(WebVideoListActivity.this, SearchActivity.class));
			break;
		}
		if(handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					onMenuKey();
				}
			});
		}
	}
	@Override
	public final boolean onMenuKey() {
		if(menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
		}
		return true;
	}
	@Override
	public void onBackPressed() {
		// When the tab bar is visible but lacks focus, back moves focus to it instead of leaving
		// the activity.
		if(conditionLayout != null && conditionLayout.getVisibility() == View.VISIBLE) {
			if(conditionLayout.findFocus() == null) {
				conditionLayout.requestFocus();
				return;
			}
		}
		super.onBackPressed();
	}
	@Override
	public final void onFiltersReady() {
		if(conditions != null) {
			timeLabel = "";
			pageIndex = 1;
			loadList(new ArrayList<WebVideoCondition>(conditions.values()), true);
		}
	}
		
}
