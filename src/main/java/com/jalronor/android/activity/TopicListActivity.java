/*
 * Shows a paged grid of topics filtered by condition tabs. After the window attaches, the activity
 * requests the navigation conditions. RequestComplete and RequestError route each response by its
 * request id: conditions go to showConditions, which builds the tabs, and topic pages go to
 * showTopics. A tab click resets pageIndex to 1, stores the condition as the grid's tag and calls
 * selectCondition, which fetches a page on a background thread. onLoadMore reads that tag together
 * with totalCount to fetch later pages. pageIndex, totalCount and the grid tag are shared by all
 * of these paths.
 */
package com.jalronor.android.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.adapter.TopicAdapter;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.NavCondition;
import com.jalronor.android.model.Topic;
import com.jalronor.android.model.TopicList;
import com.jalronor.android.model.WebVideoCondition;
import com.jalronor.android.view.WebVideoListTopToolView;
import com.jalronor.android.view.widget.MRRefreshGridView;
import com.jalronor.android.view.widget.MRTabContainerView;

import java.util.ArrayList;

public class TopicListActivity extends MRBaseActivity implements AsyncRequest,
        MRRefreshGridView.LoadMoreListener
{
    /**
     * Created when the window attaches and released and nulled in onDestroy, so UI callbacks that
     * run later must check for null.
     */
    private TopicAdapter adapter = null;
    private MRTabContainerView conditionTabView;
    /**
     * Passed as the category argument of each request and compared in RequestComplete and
     * RequestError to tell condition responses from topic responses.
     */
    private final int categoryRequestId = 1001;
    private final int topicRequestId = 1002;

    private MRRefreshGridView topicGridView;
    private WebVideoListTopToolView topToolView;

    /**
     * One-based index of the next page to request. A tab click resets it to 1, and page 1 means
     * the adapter's items are replaced rather than extended.
     */
    private int pageIndex = 1;

    /**
     * Total topic count from the latest TopicList response, compared with the adapter count to
     * decide whether more pages remain.
     */
    private int totalCount;
    /**
     * -1 means no status is saved; onPause sets it and onResume clears it.
     */
    private int savedLoadStatus = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Only the views are looked up here; the adapter setup and the first request wait until
        // onAttachedToWindow.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topiclist_activity);
        topToolView = (WebVideoListTopToolView) findViewById(R.id.topView);
        topicGridView = (MRRefreshGridView) findViewById(R.id.topicgridview);
        conditionTabView = (MRTabContainerView) findViewById(R.id.conditionLayoutview);
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When handler is null, no adapter is created and no request is sent.
        if(handler != null)
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(topToolView != null)
                    {
                        // The condition part of the title starts empty; selectCondition fills it
                        // once a tab is chosen.
                        topToolView.setTitleAndCondition(getIntent().getStringExtra("categoryTitle"), "");
                    }
                    
                    if(topicGridView != null)
                    {
                        adapter = new TopicAdapter();
                        topicGridView.setAdapter(adapter);
                        // The same adapter acts as both data source and scroll listener of the
                        // grid.
                        topicGridView.setScrollListener(adapter);
                        topicGridView.setOnKeyListener(new View.OnKeyListener()
                        {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event)
                            {
                                boolean handled = false;
                                final View itemView = topicGridView.getSelectedView();
                                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                                && event.getAction() == KeyEvent.ACTION_DOWN && itemView != null)
                                {
                                    // Enter and the D-pad center act as a click on the selected
                                    // grid item, on key down only, and only when an item is
                                    // selected.
                                    itemView.performClick();
                                    handled = true;
                                }
                                return handled;
                            }                        
                        });
                    }
                    
                    showLoading();
                    // ALLTOPIC is the value used when the intent carries no "categoryId"; the same id
                    // is passed as both arguments of the navigation URL.
                    int parentid = getIntent().getIntExtra("categoryId", Category.ALLTOPIC);
                    WebDataApi.requestTvNavigation(AppSettings.buildTvTopicNavUrl(parentid, parentid), TopicListActivity.this, categoryRequestId, true);
                }
            });
        }
    }
    
    /**
     * Called from request callbacks, so the view work is moved to the UI thread. A null or empty
     * condition list hides the tabs, shows the empty message and dismisses loading. Otherwise
     * loading stays on until a topic page arrives.
     */
    private void showConditions(final NavCondition navCondition) {
        Utility.runInUIThread(new Runnable() {
            @Override
            public void run() {
                if (conditionTabView != null && navCondition != null
                        && navCondition.getConditionItems() != null
                        && navCondition.getConditionItems().size() > 0) {
                    boolean isEmpty = false;
                    
                    View emptyMessage = findViewById(R.id.emptyMessage);
                    emptyMessage.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                    conditionTabView.setVisibility(View.VISIBLE);
                    int size = navCondition.getConditionItems().size();
                    // Parallel arrays indexed like the condition list; a null condition leaves
                    // null entries at its index.
                    String titles[] = new String[size];
                    Object[] datas = new Object[size];
                    for(int i = 0; i < size; i++) {
                        WebVideoCondition scp = navCondition.getConditionItems().get(i);
                        if(scp != null)
                        {
                            titles[i] = scp.name;
                            datas[i] = scp;
                        }
                    }
                    conditionTabView.setOnTabClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only tabs tagged with a WebVideoCondition react to clicks.
                            Object object = v.getTag();
                            if (object == null || !(object instanceof WebVideoCondition))
                                return;
                            WebVideoCondition scp = (WebVideoCondition) object;
                            // Resetting to page 1 before selectCondition makes it clear the old
                            // items and request the first page.
                            pageIndex = 1;
                            View emptyMessage = findViewById(R.id.emptyMessage);
                            emptyMessage.setVisibility(false ? View.VISIBLE : View.GONE);
                            selectCondition(scp, true);
                            if(topicGridView != null)
                            {
                                // The grid tag keeps the current condition so onLoadMore can fetch
                                // further pages for it.
                                topicGridView.setTag(scp);
                                topicGridView.resetSavedSelection();
                            }
                        }
                    });
                    conditionTabView.setTabs(titles, datas);
                    // Posting defers the focus request until the current UI pass has finished.
                    conditionTabView.post(new Runnable() {
                        @Override
                        public void run() {
                            conditionTabView.requestFocus();
                        }
                    });
                    
                    // Sends a D-pad center key with a null event to the tab container once it has
                    // tabs; the container must cope with the null event.
                    if(conditionTabView != null && conditionTabView.getChildCount() > 0)
                        conditionTabView.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
                }
                else {
                    if(conditionTabView != null)
                        conditionTabView.setVisibility(View.GONE);
                    boolean isEmpty = true;
                    View emptyMessage = findViewById(R.id.emptyMessage);
                    emptyMessage.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                    dismissLoadingDelayed();
                }
            }
        });
    }

    /**
     * A null condition does nothing. On page 1 the old items and queued images are cleared before
     * the request.
     */
    private void selectCondition(final WebVideoCondition scp, boolean showloading) {
        if(scp == null)
        {
            return;
        }
        if (adapter != null && pageIndex == 1) {
            adapter.setItems(null);
            TopicAdapter.clearImageQueue();
        }
        if (showloading)
            showLoading();
        if (topToolView != null)
            topToolView.setCondition(scp.name);

        // The URL is built inside the background task, so it uses pageIndex as it stands when the
        // task runs.
        Utility.runInBackgroundOnNewCachedThreadPool(new Runnable() {

            @Override
            public void run() {
                String condition = WebVideoCondition.getQueryString(scp);
                // For example, on the second page of a condition this asks for page 2 with the
                // configured search page size and that condition's query string.
                String url = AppSettings.buildTopicUrl(pageIndex, AppSettings.getSearchPageSize(), condition);
                WebDataApi.requestTopicsList(url, pageIndex,
                        TopicListActivity.this, topicRequestId, true);
            }
        });
    }

    /**
     * Receives null on errors and for non-TopicList results; that case is handled like an empty
     * page.
     */
    private void showTopics(final ArrayList<Topic> topics) {
        Utility.runInUIThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    boolean isVisible = false;
                    ArrayList<Topic> items = null;
                    if (topics != null && topics.size() > 0) {
                        // Copied so the adapter never holds the caller's list.
                        items = new ArrayList<Topic>(topics);
                    }
                    if (pageIndex == 1) {
                        if (items != null && items.size() > 0) {
                            View emptyMessage = findViewById(R.id.emptyMessage);
                            emptyMessage.setVisibility(false ? View.VISIBLE : View.GONE);
                            if(topicGridView != null)
                            {
                                topicGridView.setSelection(0);
                                // Prefetches the first three rows; with 4 columns that is
                                // positions 0 to 11.
                                adapter.onPrefetchRange(0, topicGridView.getNumColumns() * 3 - 1);
                            }
                        } else {
                            View emptyMessage = findViewById(R.id.emptyMessage);
                            emptyMessage.setVisibility(true ? View.VISIBLE : View.GONE);
                        }
                        // An empty first page sets null items, so the grid is cleared while the
                        // empty message shows.
                        adapter.setItems(items == null ? null : new ArrayList<Object>(items));
                    } else {
                        if(topicGridView != null)
                        {
                            isVisible = topicGridView.isLastItemVisible();
                            // When the user has scrolled to the end while loading, selection moves
                            // to the first of the new items.
                            if (items != null && items.size() > 0 && isVisible && isLoading()) {
                                topicGridView.selectFirstNewItem(new ArrayList<Object>(items));
                                topicGridView.notifyVisibleRange();
                            }
                            else
                            {
                                adapter.onPrefetchRange(topicGridView.getFirstVisiblePosition(),
                                        topicGridView.getLastVisiblePosition());
                            }
                        }
                        // Whether the last item was visible picks appendItems over addItems;
                        // isVisible stays false when the grid is null.
                        if (isVisible) {
                            adapter.appendItems(items == null ? null : new ArrayList<Object>(items));
                        } else {
                            adapter.addItems(items == null ? null : new ArrayList<Object>(items));
                        }

                    }
                    // pageIndex advances only for a non-empty page, so an empty or failed page is
                    // requested again with the same index on the next load.
                    if (items != null && items.size() > 0)
                        pageIndex += 1;
                    if(topicGridView != null)
                        topicGridView.resetLoading();
                }
                // Runs even when the adapter is gone, so the loading indicator is always
                // dismissed.
                dismissLoadingDelayed();
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only with items shown: the image loader is locked and the grid's load status saved for
        // onResume.
        if (adapter != null && adapter.getCount() > 0) {
            MRImageLoader.getImageLoader().lock();
            savedLoadStatus = MRImageLoader.getImageLoader().getLoadStatus(topicGridView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null && adapter.getCount() > 0) {
            if(topicGridView != null)
                AppHelper.refreshAdapter(adapter, topicGridView.getFirstVisiblePosition(), topicGridView.getLastVisiblePosition(),
                        7, savedLoadStatus == 0);
        }
        // Cleared on every resume so a stale status is never reused.
        savedLoadStatus = -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        
        topicGridView = null;
        topToolView = null;
        conditionTabView = null;
    }

    @Override
    public void onBackPressed() {
        // While the tabs are visible but lack focus, the first back press moves focus to them and
        // a second one leaves the activity.
        if (conditionTabView != null && conditionTabView.getVisibility() == View.VISIBLE
                && (conditionTabView.findFocus() == null )) {
            conditionTabView.requestFocus();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final boolean showLoadingPopup() {
        // True once every item is loaded; for example totalCount 40 with 40 items in the adapter.
        return totalCount > 0 && adapter != null && adapter.getCount() == totalCount;
    }

    @Override
    public final void onLoadMore(boolean showLoading, boolean reset) {
        // More is fetched only when this is not a reset, the total is known, the grid holds a
        // condition and fewer items are loaded than the total. For example, 20 of 45 loaded
        // requests the current pageIndex.
        if (!reset && totalCount > 0 && topicGridView != null && topicGridView.getTag() != null
                && topicGridView.getTag() instanceof WebVideoCondition && adapter != null
                && totalCount > adapter.getCount()) {
            selectCondition((WebVideoCondition) topicGridView.getTag(),
                    showLoading);
        } else if (reset) {
            // On reset a toast says the list is complete, and the grid's loading state is cleared
            // after 3 seconds.
            showToast(getString(R.string.toast_listloadcomplete),
                    Gravity.BOTTOM);
            if(topicGridView != null)
            {
                adapter.onPrefetchRange(topicGridView.getFirstVisiblePosition(),
                        topicGridView.getLastVisiblePosition());
                topicGridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(topicGridView != null)
                            topicGridView.resetLoading();
                    }
                }, 3000);
            }
        } else {
            // Nothing left to fetch: visible images are prefetched and loading is cleared at once.
            if(topicGridView != null)
            {
                adapter.onPrefetchRange(topicGridView.getFirstVisiblePosition(),
                        topicGridView.getLastVisiblePosition());
                topicGridView.resetLoading();
            }
        }
    }

    @Override
    public void RequestComplete(Object category, Object result) {
        // Responses that arrive after the activity is destroyed are dropped.
        if(isDestroyed())
            return;
        if (result != null) {
            // The category is the request id as an Integer and is unboxed for the comparison.
            if (categoryRequestId == (Integer) category) {
                showConditions((NavCondition) result);
            } else if (topicRequestId == (Integer) category) {
                ArrayList<Topic> topics = null;
                // A result that is not a TopicList leaves topics null and totalCount unchanged.
                if (result != null && (result instanceof TopicList)) {
                    TopicList topicList = (TopicList) result;
                    totalCount = topicList.totalCount;
                    topics = topicList.tpoics;
                }
                showTopics(topics);
            }
        } else {
            // A null result goes down the error path with error code 0.
            RequestError(category, 0, null);
        }
    }

    @Override
    public void RequestError(Object category, int errorcode, String errormsg) {
        if(isDestroyed())
            return;
        AppHelper.handleErrorCode(errorcode);
        // A failed condition request shows the empty state; a failed topic request is handled like
        // an empty page.
        if (categoryRequestId == (Integer) category) {
            showConditions(null);
        } else if (topicRequestId == (Integer) category) {
            showTopics(null);
        }
    }
}
