/*
 * Shows a web video's episodes as an optional list of collections on the left and a grid of
 * episodes on the right, with a button that flips the episode order. setInfo builds both adapters
 * from a WebVideoInfo. Picking a collection by tap or by the Enter key goes through
 * selectCollection, which shows the episodes the collection already holds or loads them through
 * WebVideoContext; showEpisodes then fills the grid on the UI thread. Opening an episode stamps it
 * with the video and collection ids and titles, records it in the info and hands it to
 * TileNavigator. While attached, the view observes play-position changes to move the grid
 * selection, and detaching releases the grid adapter and clears every field.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.adapter.EpisodeTitleAdapter;
import com.jalronor.android.adapter.WebVideoGridAdapter;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.activity.WebVideoInfoActivity;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoItemCollection;
import com.jalronor.android.view.widget.BounceListView;
import com.jalronor.android.view.widget.MRArrowGridView;
import com.jalronor.android.view.widget.MRArrowListView;

import java.util.ArrayList;

public class WebVideoEpisodeView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, MRObserver {
	private BounceListView leftList;
	private GridView rightGrid;
	private WebVideoGridAdapter adapter;
	private WebVideoInfo info;
	/**
	 * Collection whose episodes the grid shows; its id is written into opened items and into the
	 * grid adapter.
	 */
	private WebVideoCollection currentCollection;
	/**
	 * Last episode opened from the grid, also passed to info.setCurrentItem.
	 */
	private WebVideoItem currentItem;
	private Button sortButton;

	public WebVideoEpisodeView(Context context) {
		super(context);
	}

	public WebVideoEpisodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			leftList = (BounceListView)((MRArrowListView)findViewById(R.id.leftView)).getListView();
			leftList.setOnItemClickListener(this);
			leftList.enableRestoreSelection();
			leftList.setTopOffset((int)this.getResources().getDimension(R.dimen.dp_66));
			// Drives the row's pressed look by hand for Enter or D-pad centre and selects the
			// collection on key down, consuming both key down and key up only when a row is
			// selected.
			leftList.setOnKeyListener(new OnKeyListener() {
				@Override
				public final boolean onKey(View v, int keyCode, final KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						final ListView listView = (ListView)v;
						final View selectedView = listView.getSelectedView();
						if (selectedView != null) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								// setPressed is posted to the row's own queue rather than called
								// directly, so it runs after the current key dispatch.
								selectedView.post(new Runnable(){
									public final void run() {
										selectedView.setPressed(true);
									}});
								selectCollection(listView.getSelectedItemPosition(), (EpisodeTitleAdapter)listView.getAdapter(), (WebVideoCollection)listView.getSelectedItem(), selectedView);
							}
							else if (event.getAction() == KeyEvent.ACTION_UP) {
								selectedView.post(new Runnable(){
									public final void run() {
										selectedView.setPressed(false);
									}});
							}
							return true;
						}
					}
					return false;
				}
			});
			rightGrid = ((MRArrowGridView)findViewById(R.id.rightView)).getGridView();
			// Enter or D-pad centre on the grid opens the selected episode the same way a tap
			// does; key down is consumed even when no item or info is present, while key up is
			// left to the grid.
			rightGrid.setOnKeyListener(new OnKeyListener() {
				@Override
				public final boolean onKey(View v, int keyCode, final KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if(rightGrid != null){
								int curPosition = rightGrid.getSelectedItemPosition();
								WebVideoItem item = (WebVideoItem) adapter.getItem(curPosition);
								if(item != null && info != null) {
									item.videoId = info.id;
									item.videoTitle = info.title;
									if (currentCollection != null) {
										item.collectionId = currentCollection.getCollectionId();
										String collectionTitle = currentCollection.getTitle();
										// A collection with an empty title leaves the item's
										// existing collectionTitle in place.
										if (!Utility.stringIsEmpty(collectionTitle))
											item.collectionTitle = collectionTitle;
									}
									currentItem = item;
									if (currentCollection != null) {
										// The nav and the current item are both recorded in info
										// before the tile opens, so that the info holds both the
										// current collection and the current episode.
										info.setCurrentNavById(currentCollection.getCollectionId()); 
									}
									info.setCurrentItem(currentItem);
									TileNavigator.open(getContext(), new TransferData(TileData.TileDataType.Episode.ordinal(), item));
								}
							}
							return true;
						}
					}
					return false;
				}
				});
			// Touch path for opening an episode, matching the key listener above step for step.
			rightGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					WebVideoItem item = (WebVideoItem) adapter.getItem(position);
					if(item != null && info != null) {
						item.videoId = info.id;
						item.videoTitle = info.title;
						if (currentCollection != null) {
							item.collectionId = currentCollection.getCollectionId();
							String collectionTitle = currentCollection.getTitle();
							if (!Utility.stringIsEmpty(collectionTitle))
								item.collectionTitle = collectionTitle;
						}
						currentItem = item;
						if (currentCollection != null)
							info.setCurrentNavById(currentCollection.getCollectionId());
						info.setCurrentItem(currentItem);
						TileNavigator.open(getContext(), new TransferData(TileData.TileDataType.Episode.ordinal(), item));
					}
				}
			});
			
			sortButton = (Button)findViewById(R.id.sortBtn);
			sortButton.setOnClickListener(this);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isInEditMode()) {
			leftList = (BounceListView)((MRArrowListView)findViewById(R.id.leftView)).getListView();
			rightGrid = ((MRArrowGridView)findViewById(R.id.rightView)).getGridView();
			sortButton = (Button)findViewById(R.id.sortBtn);
		}
		// The key registered here is the one notify() checks; onDetachedFromWindow removes this
		// registration.
		ObserverManager.getInstance().addObserver("notify_webvideoplayposition_changed", this);
		// Posted so focus is requested after attach finishes; focus goes to the collection list
		// when there is a nav and to the grid otherwise, and the sort button becomes focusable
		// only once info is set.
		post(new Runnable() {
			@Override
			public final void run() {
				requestFocus();
				if (info != null) {
					if (info.hasNav()) {
						if (leftList != null)
							leftList.requestFocus();
					}
					else {
						if (rightGrid != null) 
							rightGrid.requestFocus();
					}
					if (sortButton != null)
						sortButton.setFocusable(true);
				}
			}
		});
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Unregistered before anything is cleared, so notify() stops being called for this view.
		ObserverManager.getInstance().removeObserver(this);
		super.onDetachedFromWindow();
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		// Lets the hosting info activity refresh its related images once this panel goes away.
		Context context = getContext();
		if (context instanceof WebVideoInfoActivity) {
			((WebVideoInfoActivity)context).refreshRelatedImages();
		}
		leftList = null;
		rightGrid = null;
		info = null;
		currentCollection = null;
		currentItem = null;
		sortButton = null;
	}
	
	/**
	 * A null info is ignored and leaves the view unchanged; a new grid adapter is created on every
	 * call, but only if the grid was already found.
	 */
	public final void setInfo(WebVideoInfo infoItem) {
		if (infoItem != null) {
			info = infoItem;
			if (rightGrid != null) {
				adapter = new WebVideoGridAdapter();
				adapter.setSeason(info.id);
				rightGrid.setAdapter(adapter);
			}
			currentCollection = info.getWebVideoCollection();
			if (info.hasNav()) {
				if (leftList != null) {
					// The row to highlight is the index of the current collection in the info's
					// collection list, or 0 when there is no current collection.
					int default_select = 0;
					if (currentCollection != null)
						default_select = info.getWebVideoCollections().indexOf(currentCollection);
					EpisodeTitleAdapter adapter = new EpisodeTitleAdapter(default_select);
					leftList.setAdapter(adapter);
					adapter.setItems(new ArrayList<Object>(info.getWebVideoCollections()));
					leftList.requestFocus();
					leftList.setSavedPosition(default_select);
					// Episodes the collection already holds are shown at once, otherwise they are
					// fetched; with no current collection, nothing is loaded until one is picked.
					if (currentCollection != null) {
						if (currentCollection.getItems() != null && currentCollection.getItems().size() != 0)
							showEpisodes(currentCollection.getCollection());
						else
							requestEpisodes();
					}
				}
			}
			else {
				// Without a nav, the collection list's container and the divider are hidden, and
				// the grid shows the info's current item collection.
				if (leftList != null)
					((View)leftList.getParent()).setVisibility(View.GONE);
				View spilt = findViewById(R.id.spilt);
				if (spilt != null)
					spilt.setVisibility(View.GONE);
				if (rightGrid != null)
					rightGrid.requestFocus();
				WebVideoItemCollection collection = info.getCurrentWebVideoItemCollection();
				if (collection != null && collection.getItems() != null && collection.getItems().size() != 0)
					showEpisodes(collection);
				else
					requestEpisodes();
			}
		}
	}
	
	/**
	 * Loads the episodes of the current collection, or of the info when currentCollection is null,
	 * and passes the result or null to showEpisodes.
	 */
	private void requestEpisodes() {
		if (info != null) {
			final Context context = getContext();
			AppHelper.refreshActivity(context);
			// System errors are ignored unless the host is a WebVideoInfoActivity whose
			// isFromUserCommand returns true.
			boolean ignoreSysError = true;
			if (context instanceof WebVideoInfoActivity)
				ignoreSysError = ignoreSysError && !((WebVideoInfoActivity)context).isFromUserCommand(); 
			WebVideoContext.shareInstance.getEpisodeList(info, currentCollection, new WebVideoContext.OnLoadContextListener() {
				@Override
				public final void OnLoadSuccess(Object object) {
					// The context is cast to MRBaseActivity here, so this view must live in such
					// an activity; results that arrive after it is destroyed are dropped.
					if (!((MRBaseActivity)context).isDestroyed()) {
						AppHelper.pauseActivity(context);
						showEpisodes(object);
					}
				}
				@Override
				public final void OnLoadError(int error, String errorString) {
					if (!((MRBaseActivity)context).isDestroyed()) {
						AppHelper.handleErrorCode(error);
						AppHelper.pauseActivity(context);
						// On error the grid is cleared through showEpisodes(null) after the error
						// code is handled.
						showEpisodes(null);
					}
				}}, ignoreSysError);
		}
	}
	
	/**
	 * A non-null argument must be a WebVideoItemCollection; null clears the grid. Nothing happens
	 * when the grid adapter is missing, as it is after detach.
	 */
	private void showEpisodes(final Object episodes) {
		Utility.runInUIThread(new Runnable(){
			public final void run() {
				if (adapter != null) {
					if (episodes == null) {
						adapter.setItems(null);
					}
					else {
						if (rightGrid != null)
							rightGrid.setSelection(0);
						// The adapter gets collection id 0 when there is no current collection.
						adapter.setCollectionId(currentCollection != null ? currentCollection.getCollectionId():0);
						WebVideoItemCollection item = (WebVideoItemCollection) episodes;
						// The shown collection is kept as the sort button's tag; onClick and
						// notify read its order from there.
						if (sortButton != null) {
							sortButton.setTag(item);
							updateSortButton();
						}
						// The item list is copied into a new ArrayList before the adapter gets it.
						if (item.getItems() != null)
							adapter.setItems(new ArrayList<Object>(item.getItems()));
						else
							adapter.setItems(null);
						adapter.notifyDataSetInvalidated();
					}
				}
			}});
	}
	
	/**
	 * Order 1 shows the ascending label and icon and any other order shows the descending ones;
	 * with no collection tag, only the text is set to the ascending label and the icon is left as
	 * it was.
	 */
	public final void updateSortButton() {
		if (sortButton != null) {
			Object tag = sortButton.getTag();
			if (tag != null && tag instanceof WebVideoItemCollection) {
				int order = ((WebVideoItemCollection)tag).getOrder();
				sortButton.setText(order == 1 ? R.string.webvideoinfo_option_episode_ascsort : R.string.webvideoinfo_option_episode_dessort);
				sortButton.setCompoundDrawablesWithIntrinsicBounds(order == 1 ? R.drawable.icon_ordebtn_asc : R.drawable.icon_ordebtn_des, 0, 0, 0);
			}
			else {
				sortButton.setText(R.string.webvideoinfo_option_episode_ascsort);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		EpisodeTitleAdapter adapter = (EpisodeTitleAdapter)parent.getAdapter();
		WebVideoCollection collection = (WebVideoCollection)parent.getItemAtPosition(position);
		selectCollection(position, adapter, collection, view);
	}
	
	/**
	 * Acts only when the collection really changes: with the current id at 5, a row with id 5 does
	 * nothing, while a row with id 7 is highlighted, saved and shown.
	 */
	private void selectCollection(final int position, EpisodeTitleAdapter adapter, WebVideoCollection collection, final View view) {
		boolean collection_changed = collection != null && (currentCollection == null || (collection != null && (currentCollection.getCollectionId() != collection.getCollectionId())));
		if (collection_changed) {
			if (adapter != null) {
				adapter.setSelectedPosition(position);
				if (leftList != null){
					leftList.setSavedPosition(position);
					// On touch devices with more than 4 rows on screen, a tapped edge row that is
					// cut off is scrolled into view.
					int first_position = leftList.getFirstVisiblePosition();
					int last_position = leftList.getLastVisiblePosition();
					int count = leftList.getChildCount();
					// on touch devices, scroll so the clicked edge row is fully visible
					if (!Utility.isTV() && view != null && count > 4) {
						if (position == first_position) {
							// A first row with y below 0 is moved one row height down from the
							// top.
							if (view.getY() < 0)
								leftList.setSelectionFromTop(position, view.getHeight());
						}
						else if (position == last_position) {
							// A cut-off last row is placed count minus 2 rows from the top, so
							// with 6 rows of 80 px it sits at 320 px.
							if (view.getY() + view.getHeight() > leftList.getHeight())
								leftList.setSelectionFromTop(position,  (count - 2) * view.getHeight());
						}
					}
				}
			}
			// Image loads queued for the previous collection are dropped before the grid switches.
			if (this.adapter != null) {
				WebVideoGridAdapter.clearImageLoadQueue();
			}
			currentCollection = collection;
			// collection is non-null here, since collection_changed requires it.
			if (currentCollection.getItems() != null && currentCollection.getItems().size() != 0)
				showEpisodes(currentCollection.getCollection());
			else
				requestEpisodes();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (sortButton != null && sortButton.getTag() != null && (sortButton.getTag() instanceof WebVideoItemCollection)) {
			WebVideoItemCollection collection = (WebVideoItemCollection)sortButton.getTag();
			int order = collection.getOrder() == 0 ? 1 : 0;
			collection.setOrder(order);
			if (info != null) {
				ArrayList<WebVideoCollection> nav = info.getWebVideoCollections();
				if (nav != null && nav.size() > 0) {
					for (WebVideoCollection _collection : nav) {
						if (_collection != null && _collection.getCollection() != null && _collection.getCollection() != collection) {
							WebVideoItemCollection itemCollection = _collection.getCollection();
								itemCollection.setOrder(order);
						}
					}
				}
			}
			// The same collection is shown again, which updates the sort button and reloads the
			// grid.
			showEpisodes(collection);
		}
	}

	@Override
	public void notify(String key, Object template, final Object arg) {
		if ("notify_webvideoplayposition_changed".equals(key) && null != adapter) {
			Utility.runInUIThread(new Runnable() {
				public final void run() {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						if (sortButton != null && sortButton.getTag() != null && sortButton.getTag() instanceof WebVideoItemCollection &&
								rightGrid != null && arg != null && arg instanceof Integer && (Integer)arg >= 0 && (Integer)arg < adapter.getCount()) {
							// With 10 cells and order 0, a position of 2 selects cell 7.
							int selection = (Integer)arg;
							// order 0 shows the episodes reversed, so mirror the play position
							if (((WebVideoItemCollection)sortButton.getTag()).getOrder() == 0)
								selection = adapter.getCount() - selection - 1;
							rightGrid.setSelection(selection);
						}
					}
				}});
		}
	}
}
