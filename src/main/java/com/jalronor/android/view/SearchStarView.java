/*
 * A RelativeLayout for searching one star's content. It shows a vertical list of star names, a
 * two-tab strip that chooses between a grid of cast videos and a list of related albums, and a
 * label for empty results. Clicking a name starts a cast search or an album search, depending on
 * the strip tab. Each search stores a lowercased, trimmed keyword and requests pages in the
 * background, tagging every request with keyword plus page number so replies for an older query or
 * page are ignored. bindTabs fills the tabs after inflation, switching strip tabs flips the shared
 * container between the two lists, and key and focus overrides route D-pad movement among the
 * three areas.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.StatHelper;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.activity.WebVideoActivity;
import com.jalronor.android.adapter.SearchRelatedAlbumAdapter;
import com.jalronor.android.adapter.TvLoadMoreAdapter;
import com.jalronor.android.adapter.WebVideoItemAdapter;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.TopicItem;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoList;
import com.jalronor.android.view.widget.CustomGridView;
import com.jalronor.android.view.widget.MoliGridView;
import com.jalronor.android.view.widget.TabHorizontalListView;
import com.jalronor.android.view.widget.TabListView;

import java.util.ArrayList;
import java.util.List;

public class SearchStarView extends RelativeLayout {
	
	/**
	 * Left column of star names; a click here starts a search for that name.
	 */
	TabListView tabList;
	/**
	 * Two-tab strip: index 0 selects cast videos in the grid, index 1 selects related albums in
	 * the list.
	 */
	TabHorizontalListView tagTabView;
	
	CustomGridView videoGrid;
	/**
	 * Optional observer of request start and end; every use checks it for null first.
	 */
	LoadingListener listener;
	SearchStarTabRelatedAlbumListView albumTagList;
	TextView titleView;
	TextView descView;
	/**
	 * Current album page, starting at 1; more pages load only while it is below pageCount.
	 */
	int pageIndex = 1;
	/**
	 * Album page size, sent in the request URL and compared with the reply size to detect the last
	 * page.
	 */
	private int pageSize = 30;
    int pageCount = 0;

	private RelativeLayout listContainer;
	
	/**
	 * Labels for the strip; bindTabs appends the two tab titles here.
	 */
	private ArrayList<String> tabNames = new ArrayList<String>();
	/**
	 * Strip tab currently shown; switchTab compares the target with it to pick the animation
	 * direction.
	 */
	int selectedTab = 0;
	/**
	 * Adapter of the album list, kept so its load-more callback and resetLoadingMore can be
	 * reached.
	 */
	SearchRelatedAlbumAdapter loadMoreHelper = null;
	
	public SearchStarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SearchStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchStarView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor this returns before any lookup, so all view fields stay null.
		if(isInEditMode())
			return;

		tabList = (TabListView)findViewById(R.id.TabListView);
		tabList.setItemHeight(getContext().getResources().getDimensionPixelSize(R.dimen.dp_64));
		tabList.setArrowViews(findViewById(R.id.UpArrow), findViewById(R.id.DownArrow));
		listContainer = (RelativeLayout)findViewById(R.id.listview_containerlayout);
		
		tagTabView = (TabHorizontalListView)findViewById(R.id.searchstar_tag_tabview);
		tagTabView.setTabMargins(
				getResources().getDimensionPixelSize(R.dimen.dp_190), 
				getResources().getDimensionPixelSize(R.dimen.dp_116), 
				getResources().getDimensionPixelSize(R.dimen.dp_190), 
				R.layout.searchstar_tag_tabitem_view_layout);
		
		videoGrid = (CustomGridView)findViewById(R.id.VideoListView);
		// Gives the grid its neighbours to the left and above.
		videoGrid.setLeftView(tabList);
		videoGrid.setUpView(tagTabView);
		videoGrid.setCellMetrics(
				getResources().getDimensionPixelSize(R.dimen.dp_186), 
				getResources().getDimensionPixelSize(R.dimen.dp_312), 
				getResources().getDimensionPixelSize(R.dimen.dp_16), 
				getResources().getDimensionPixelSize(R.dimen.dp_164), 
				getResources().getDimensionPixelSize(R.dimen.dp_240));

		albumTagList = (SearchStarTabRelatedAlbumListView)findViewById(R.id.SearchStarAlbumTagListView);
		loadMoreHelper = new SearchRelatedAlbumAdapter();
		albumTagList.setAdapter(loadMoreHelper);
		titleView = (TextView)findViewById(R.id.TitleTextView);
		descView = (TextView)findViewById(R.id.DescTextView);
		emptyView = (TextView) findViewById(R.id.SearchStarEmptyView);
		
		tabList.setOnTabClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String starName =  (String) tabList.getTabItem(position);
		        
		        TvAppContext.getInstance().sendStatEvent("click", "searchActor", new String[]{
		        	"name", "pos"
		        }, new Object[]{starName, position});
				
		       // The strip tab decides which search a name click runs; any index other than 0 or 1
		       // does nothing.
		       if (tagTabView.getSelectedIndex() == 0) {
		    	   searchCast(starName);
		       } else if (tagTabView.getSelectedIndex() == 1) {
		    	   searchAlbums(starName);
		       }
			}
		});
		

		albumTagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Context context = getContext();
				// Only a WebVideoActivity host can open content, so clicks in any other host are
				// ignored.
				if(context != null && context instanceof WebVideoActivity) {
					WebVideoActivity activity = (WebVideoActivity) context;
					TopicItem albumItem = (TopicItem) albumTagList.getItem(position);
					if(albumItem != null) {
						int playListId = Utility.parseInt(albumItem.data);
						StatHelper.countKeys("ViewVodPlayListFromSearchStar", new String[]{
							"playListId"
						}, new String[]{
							String.valueOf(playListId)
						});
						
						TvAppContext.getInstance().sendStatEvent("click", "searchStarGrid", new String[] {
								"id", "name", "pos"
							}, new Object[] {
								albumItem.id, albumItem.name, position
							});
						
						// Web-video items open directly by playlist id, and only if the parsed id
						// is positive. Every other item type goes through TileNavigator along with
						// the host's current video id.
						if(albumItem.topicItemType == TopicItem.TopicItemType.TOPICWEBVIDEO.ordinal()) {
							if(playListId > 0)
								activity.openVideo(playListId, "videoinfo_search");
						} else {
							TileNavigator.dispatchTopicItem(activity, albumItem, "videoinfo_search", Integer.valueOf(activity.getVideoId()));
						}
					}
				}
			}
		});
		
		loadMoreHelper.setLoadMoreListener(new SearchRelatedAlbumAdapter.LoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// With pageSize 30, a full first page sets pageCount to 2, so this moves to page 2
				// and loads it. After a short page, pageCount equals pageIndex and the callback
				// does nothing.
				if(pageIndex < pageCount) {
					pageIndex++;
					loadAlbums();
                }
			}
		});


		tagTabView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> view, View selectedView, int position, long rowId) {
				// Reselecting the tab already shown does nothing.
				if(selectedTab != position) {
					TvAppContext.getInstance().sendStatEvent(getContext(), "viewStatus", "startTagTabSelect", new String[] {"pos"}, new Object[] {position});
					
					if(position == 0) {
						// castQuery holds the keyword string from the last cast request. Reference
						// equality holds while keyword has not been reassigned since then, so the
						// grid already has these results and only the empty label is refreshed,
						// 100 ms later. Otherwise a new cast search runs for the current keyword.
						if(castQuery != null && castQuery == keyword) {
						    postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(videoGrid.getAdapter() != null && !videoGrid.getAdapter().isEmpty()) {
                                        hideEmptyView();
                                    } else {
										showEmptyView();
									}
                                }
                            } , 100L);
						} else {
							searchCast(keyword);
						}
					} else if(position == 1) {
						// Same shortcut for albums, using the keyword recorded by the last album
						// request.
						if(relatedQuery != null && relatedQuery == keyword) {
						    postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(albumTagList.getAdapter() != null && !albumTagList.getAdapter().isEmpty()) {
                                        hideEmptyView();
                                    } else {
										showEmptyView();
									}
                                }
                            } , 100L);
						} else {
							searchAlbums(keyword);
						}
					}
					// The flip starts after the request is issued, so loading overlaps the
					// animation.
					switchTab(position);
				}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> view) {
				
			}
		});
		
		videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				WebVideo movie = (WebVideo) videoGrid.getItem(position);
				if(movie != null) {
					Context context = getContext();
					WebVideoActivity activity = null;
					if(context != null && context instanceof WebVideoActivity) {
						activity = (WebVideoActivity) context;
					}
					
					if(activity != null) {
						TvAppContext.getInstance().sendStatEvent("click", "videoInfoSearch", new String[] {
								"id", "name", "pos"
							}, new Object[] {
								movie.id, movie.name, position
							});
						
						activity.openVideo(movie.id, "videoinfo_search");
					}
				}
			}
		});
		
		videoGrid.setOnGridScrollListener(new MoliGridView.OnGridScrollListener() {
			
			@Override
			public void onOverscroll(int position, int offset) {
				// An overscroll with offset 1 and no further cast page shows a load-complete
				// message, with separate text for TV and phone.
				if (offset == 1 && !hasMoreCast()) {
					AppHelper.showActivityMessage(getContext(), 
							getContext().getString(Utility.isTV() ?
									R.string.toast_listloadcomplete : 
									R.string.toast_listloadcomplete_phone));
				}
			}
		});
		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		TvAppContext.getInstance().sendStatEvent(getContext(), "lifeCircleView", "onAttachedToWindow", new String[] {"from"}, new Object[] {"searchStar"});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		TvAppContext.getInstance().sendStatEvent(getContext(), "lifeCircleView", "onDetachedFromWindow", new String[] {"from"}, new Object[] {"searchStar"});
	}
	

	
	/**
	 * Time of the last accepted up or down key in the album list. Keys arriving within 200 ms of
	 * it are swallowed; for example, a second down press 150 ms later is consumed and does
	 * nothing.
	 */
	private long lastKeyTime = 0;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		int keyCode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Only keys pressed while the album list has focus are intercepted. Left jumps to the
			// star list, and up from the first row jumps to the strip; everything else goes to the
			// default dispatch.
			if (albumTagList.hasFocus()) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					tabList.requestFocus();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP ||
						keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					long now = System.currentTimeMillis();
					if(now - lastKeyTime < 200)
						return true;
					lastKeyTime = now;
					
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						if (albumTagList.getSelectedPos() == 0) {
							tagTabView.requestFocus();
							return true;
						}
					}
				}
			} 
		}

		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public View focusSearch(View focused, int direction) {
		
		// Moving right from the star list prefers the grid if it is visible with items, then the
		// album list under the same test, then the strip if it has tabs.
		if (direction == View.FOCUS_RIGHT && tabList.getFocusedChild() != null) {
			if (videoGrid.getAdapter() != null &&
					videoGrid.getAdapter().getCount() > 0 &&
					videoGrid.getVisibility() == View.VISIBLE) {
				return videoGrid;
			} else if (albumTagList.getAdapter() != null &&
					albumTagList.getAdapter().getCount() > 0 &&
					albumTagList.getVisibility() == View.VISIBLE) {
				return albumTagList;
			} else if (!tagTabView.isEmpty()) {
				return tagTabView;
			}

		} else if (direction == View.FOCUS_LEFT && tagTabView.getFocusedChild() != null) {
			return tabList;
		} else if (direction == View.FOCUS_UP && videoGrid.getFocusedChild() != null) {
			return tagTabView;
		} else if (direction == View.FOCUS_DOWN && tagTabView.getFocusedChild() != null) {
			if (videoGrid.getAdapter() != null &&
					videoGrid.getAdapter().getCount() > 0 && 
					videoGrid.getVisibility() == View.VISIBLE) {
				return videoGrid;
			} else if (albumTagList.getAdapter() != null &&
					albumTagList.getAdapter().getCount() > 0 &&
					albumTagList.getVisibility() == View.VISIBLE) {
				return albumTagList;
			} else if (tabList.getTabAdapter() != null && 
					tabList.getTabAdapter().getCount() > 0) {
				return tabList;
			}
			
		}

		// The default focus search handles every other case.
		return super.focusSearch(focused, direction);
	}
	
	/**
	 * Returns without effect if called before inflation has found the child views.
	 */
	public final void bindTabs(ArrayList<String> alTabName, int selectedTabItem) {
		if (tabList == null || 
				videoGrid == null || 
				albumTagList == null) {
			return;
		}
		
		// Loads the star names and marks the given index as selected.
		tabList.setTabs(alTabName, selectedTabItem);
		
		if (tabNames != null) {
			// Both labels are appended on every call.
			tabNames.add(getResources().getString(R.string.videoinfo_searchstar));
			tabNames.add(getResources().getString(R.string.videoinfo_relatedalbum));
		}		
		tagTabView.setTabs(tabNames);
		// Posting lets the strip lay out its new tabs before the first one is selected, and shows
		// the grid because tab 0 is the cast view.
		tagTabView.post(new Runnable() {
			
			@Override
			public void run() {
				tagTabView.selectFirstTab();
				videoGrid.setVisibility(View.VISIBLE);
			}
		});
	}	
	
	/**
	 * selectedTab changes at once, before the animations run, so a later call compares against the
	 * new tab. clearAnimation stops any flip still on the container.
	 */
	public final void switchTab(final int to) {
			
		listContainer.clearAnimation();
		
		// Moving to a higher index slides right-to-left. When the out animation ends, the in
		// animation plays and the album list replaces the grid. A lower, non-negative index does
		// the mirror image; an equal or negative index does nothing.
		if (to > selectedTab) {
			selectedTab = to;
			
			AnimationSet animOut = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.fliptopic_listviewcontainer_right_to_left_out_anim);
			animOut.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					Utility.runInUIThread(new Runnable() {
						
						@Override
						public void run() {
			            	AnimationSet animIn = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.fliptopic_listviewcontainer_right_to_left_in_anim);
							listContainer.startAnimation(animIn);
							albumTagList.setVisibility(View.VISIBLE);
							videoGrid.setVisibility(View.INVISIBLE);
						}
					});
				}
			});
			listContainer.startAnimation(animOut);
		} else if (to >= 0 && to < selectedTab) {
			selectedTab = to;
			
			AnimationSet animOut = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.fliptopic_listviewcontainer_left_to_right_out_anim);
			animOut.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					Utility.runInUIThread(new Runnable() {
						
						@Override
						public void run() {
			            	AnimationSet animIn = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.fliptopic_listviewcontainer_left_to_right_in_anim);
			    			listContainer.startAnimation(animIn);
							videoGrid.setVisibility(View.VISIBLE);
			    			albumTagList.setVisibility(View.INVISIBLE);
						}
					});
				}
			});
			listContainer.startAnimation(animOut);
		}
	}
	

	/**
	 * Current cast page, starting at 1; it is part of the request tag.
	 */
	int castPage = 1;
	/**
	 * Lowercased, trimmed query shared by both searches; it is also part of every request tag.
	 */
	String keyword = null;
	/**
	 * Total cast results reported by the first page; it drives hasMoreCast.
	 */
	int castTotal = 0;
	/**
	 * True from loadCast until a matching cast reply has been handled.
	 */
	boolean loadingMore = false;
	/**
	 * Set when a matching cast reply is null or holds no videos, which stops further paging.
	 */
	boolean castExhausted = false;
	/**
	 * Keyword recorded at the last cast or album request, compared by reference in the tab
	 * listener.
	 */
	String castQuery = null;
	String relatedQuery = null;
	private TextView emptyView;


	/**
	 * With castTotal 95 and a page size of 30, page 3 covers 90 items, so there is more. At page 4
	 * it covers 120, so there is none.
	 */
	private boolean hasMoreCast() {
		return !castExhausted && castTotal > castPage * AppSettings.getSearchPageSize();
	}
	
	/**
	 * @return boolean true if the next page of cast results was requested
	 */
	private boolean loadMoreCast() {
		
		if (!loadingMore &&
				!castExhausted && 
				castTotal > castPage * AppSettings.getSearchPageSize()) {
			++castPage;
			loadCast();
			return true;
		}
		return false;
	}
	
	/**
	 * Clears the loading flag; the return value is always false.
	 */
	private boolean resetLoadingCast() {
		loadingMore = false;
		return false;
	}
	
	private void handleCastResult(final WebVideoList result, final String tag, final int errorCode) {
		
		// onLoadEnd runs on the calling thread, before the tag is checked on the UI thread.
		if (listener != null) {
			listener.onLoadEnd();
		}
	
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				
				// The tag is checked again on the UI thread, since keyword or castPage may change
				// between the reply and this run.
				if (tag.equals(keyword + castPage)) {

					castExhausted = (result == null || result.videos == null || result.videos.size() == 0);
					
					if (result == null) {
						AppHelper.handleErrorCode(errorCode);
						showEmptyView();
					} else {
						
						if(result.videos == null || result.videos.size() == 0) {
							showEmptyView();
							return;
						}
						
						// The grid adapter is created on the first non-empty reply. Its load-more
						// hooks read and drive the cast paging state above.
						if (videoGrid.getAdapter() == null) {
							videoGrid.setGridAdapter(new WebVideoItemAdapter(videoGrid.getCellWidth(), videoGrid.getCellHeight(), videoGrid.getColumnCount()));
							videoGrid.setAdapterListener(new TvLoadMoreAdapter.LoadMoreListener() {
								
								@Override
								public boolean isLastPage() {
									return !hasMoreCast();
								}
								
								@Override
								public boolean isLoading() {
									return loadingMore;
								}
								
								@Override
								public void loadMore() {
									loadMoreCast();
								}

							});
						}

						// The first page sets the total and the result tip and replaces the grid
						// items; later pages append their videos.
						if (castPage == 1) {
							
							castTotal = result.totalCount;
							
							if (descView != null) {
								descView.setText(getContext().getString(R.string.searchresult_tip, castTotal));
							}
							videoGrid.setItems(result.videos == null ? null : new ArrayList<Object>(result.videos));
						} else {
							
							if (result.videos != null && result.videos.size() > 0) {
								videoGrid.appendItems(new ArrayList<Object>(result.videos));
							}
						}
					}
					
					resetLoadingCast();
					videoGrid.setDataLoading(false);
				}
			}
		});
	}
	
	/**
	 * Marks loading, records castQuery, and requests the current page off the UI thread. For
	 * keyword "star" and page 2 the tag is "star2".
	 */
	final void loadCast() {
		loadingMore = true;
		
		if (listener != null) {
			listener.onLoadStart();
		}
		hideEmptyView();
		castQuery = keyword;
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				
				WebDataApi.requestWebVideoPage(AppSettings.buildTypedSearchUrl(keyword, "cast", castPage, AppSettings.getSearchPageSize()), castPage, new AsyncRequest() {
					
					@Override
					public void RequestError(final Object tag, final int errorCode, final String requestUrlString) {

						// Both callbacks compare the tag with the current keyword and page, so a
						// stale reply never reaches handleCastResult or onLoadEnd.
						if (tag.equals(keyword + castPage)) {
							handleCastResult(null, (String)tag, errorCode);
						}
					}
					
					@Override
					public void RequestComplete(final Object tag, final Object object) {
						
						if (tag.equals(keyword + castPage)) {
							
							// A reply that is not a WebVideoList is treated like a null result.
							WebVideoList result = 
									(object != null && object instanceof WebVideoList) ?
											(WebVideoList)object : null;
							
							handleCastResult(result, (String)tag, 0);

						}
					}
					
				}, keyword + castPage, true);
			}
		});
	}

	/**
	 * Both album callbacks land here. Success passes 0 as the error code, and errors pass a null
	 * object so only the tag check decides.
	 */
	private void handleAlbumsResult(Object object, Object tag, int errorCodeUnusable) {
		if(listener != null)
			listener.onLoadEnd();
		
		// Album replies are accepted only for the current keyword + pageIndex tag. A stale reply
		// for another tag is ignored; other failures fall to the error branch and show the empty view.
		if(object != null && object instanceof List && tag.equals(keyword + pageIndex)) {
			final ArrayList<TopicItem> list = (ArrayList<TopicItem>)object;
			if(list.size() == 0) {
				showEmptyView();
			} else {
				// A full page means another page may follow, so pageCount stays one ahead of
				// pageIndex. A short page marks the current page as the last one.
				pageCount = list.size() < pageSize ? pageIndex : pageIndex + 1;
				Utility.runInUIThread(new Runnable() {
					@Override
					public void run() {
						if(albumTagList != null) {
							// The first page replaces the list and selects row 0. Later pages are
							// appended, and the adapter's loading flag is reset so the next
							// load-more can fire.
							if(pageIndex == 1) {
								albumTagList.setAlbums(new ArrayList<Object>(list));
								albumTagList.selectItem(0);
							} else {
								albumTagList.appendAlbums(new ArrayList<Object>(list));
								if (loadMoreHelper != null) {
									loadMoreHelper.resetLoadingMore();
								}
							}
							// After 100 ms, lets the image loader work on the rows now visible: it
							// sets the limit first, then unlocks.
							postDelayed(new Runnable() {
								@Override
								public void run() {
									ListView listView = albumTagList.getListView();
									if (listView != null) {
										MRImageLoader.getImageLoader().setLoadLimit(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition());
										MRImageLoader.getImageLoader().unlock();
									}
								}}, 100L);
						}
					}
				});
			}
		} else if (tag != null && tag.equals(keyword + pageIndex)) {
			AppHelper.handleErrorCode(errorCodeUnusable);
			showEmptyView();
		}
	}

	private void searchCast(String starName) {
		hideEmptyView();
		// onLoadStart is signalled before the name is checked.
		if(listener != null)
			listener.onLoadStart();
		if (Utility.stringIsEmpty(starName)) {
			return;
		}
		
		StatHelper.countKeys("SearchStar", new String[]{"star"}, new String[]{starName});
		
		if (titleView != null) {
			titleView.setText(starName);
		}

		if (descView != null) {
			descView.setText(R.string.searchresult_searching);
		}
		
		// A new star resets cast paging: page 1, unknown total, not exhausted.
		this.castPage = 1;
		// For example, "  Star " becomes "star".
		keyword = starName.toLowerCase().trim();
		castTotal = 0;
		castExhausted = false;
		
		// The grid is cleared and marked as loading before the first page is requested.
		videoGrid.setItems((List<Object>)null);
		videoGrid.setDataLoading(true);
		loadCast();
	}
	
	private void searchAlbums(String starName) {
		hideEmptyView();
		// pageCount 0 blocks load-more until the first reply sets it.
		pageIndex = 1;
        pageCount = 0;
        // As in searchCast, an empty name returns without a request.
        if (Utility.stringIsEmpty(starName)) {
            return;
        }
        keyword = starName.toLowerCase().trim();
        // Old albums are cleared so the first reply replaces them.
        albumTagList.setAlbums((ArrayList<Object>) null);
        loadAlbums();
	}

	/**
	 * Requests the album page at pageIndex with the "plsearch" type. The tag is keyword plus
	 * pageIndex, which handleAlbumsResult checks.
	 */
	final void loadAlbums(){
		if(listener != null)
			listener.onLoadStart();
		hideEmptyView();

        // Recorded for the tab listener's reference comparison.
        relatedQuery = keyword;
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
		        WebDataApi.requestTopicsItemList(AppSettings.buildTypedSearchUrl(keyword, "plsearch", pageIndex, pageSize), new AsyncRequest() {
					@Override
					public void RequestComplete(Object tag, Object object) {
                        handleAlbumsResult(object, tag, 0);
					}
					
					@Override
					public void RequestError(Object tag, int errorCode, String requestUrlString) {
                        handleAlbumsResult(null, tag, errorCode);
					}
				}, keyword + pageIndex, true);
			}
		});
	}

	public final void setListener(LoadingListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Told when a cast or album request starts and when its reply is handled.
	 */
	public interface LoadingListener {
		public void onLoadStart();
		public void onLoadEnd();
	}
	
	/**
	 * Posted to the UI thread so request callbacks can call it; visibility changes only if it
	 * differs.
	 */
	final void showEmptyView(){
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				if(emptyView != null && emptyView.getVisibility() != View.VISIBLE)
					emptyView.setVisibility(View.VISIBLE);
			}
		});
		
	}
	
	/**
	 * Uses INVISIBLE, so the label keeps its space in the layout.
	 */
	final void hideEmptyView(){
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				if(emptyView != null && emptyView.getVisibility() == View.VISIBLE)
					emptyView.setVisibility(View.INVISIBLE);
			}
		});
	}
}
