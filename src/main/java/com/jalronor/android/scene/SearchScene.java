/*
 * Runs a search screen: each request from the UI layer arrives in onDataReady, which picks a
 * branch by data kind and answers through dataReadyAsync. The branches are a server keyword
 * search, a trending list, a web video search through the parser plugin, and an album search. The
 * fields keyword, page and requestId describe the newest request, and the asynchronous callbacks
 * compare the values they captured against these fields, dropping replies for a request that has
 * since been replaced. Keyword and album searches go through SearchTask, which picks a URL from
 * the search type and, on the first page of a combined search, also fetches the counts for the
 * other tabs. Tab counts and suggested keywords reach the UI on the GL thread through
 * showResultCount and showKeywords. Plugin results are kept in videoResults so handleEvent can
 * open the video a click's index points at.
 */
package com.jalronor.android.scene;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.belnovio.android.model.LockArrayList;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.JsonParser;
import com.belnovio.android.plugin.ITVSearchCallback;
import com.belnovio.android.plugin.ITVSearchResult;
import com.belnovio.android.plugin.ITVSearchResultItem;
import com.belnovio.android.plugin.ITVSearchSource;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.VideoParserPluginManager;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.AppHelper;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.activity.WebVideoUrlParserActivity;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.DataType;
import com.jalronor.android.model.SearchKeyword;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoList;
import com.jalronor.android.model.WebVideoSource;
import com.jalronor.android.model.WebpageVideo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every data kind and event that this class does not handle itself is passed on to BaseScene's
 * onDataReady and handleEvent.
 */
public final class SearchScene extends BaseScene {
    /**
     * Lower-cased, trimmed keyword of the newest request. It is empty when no text was given and
     * null while the trending list is shown; null also keeps showRecommend from asking the plugin
     * for related keywords.
     */
    String keyword;
    /**
     * Page of the newest request, counting from 1. Page 1 is the one that also refreshes tab
     * counts and keyword suggestions.
     */
    int page;
    private SearchTask searchTask;
    /**
     * Handle of the newest request; a callback whose captured handle differs from this value
     * treats its reply as stale and drops it.
     */
    long requestId;
    private final int keywordLimit = 8;
    private final int pageSize = 24;
    /**
     * Search type given at construction, with -1 meaning none. A value of 0 or more replaces the
     * UI-supplied type for the next SearchTask only.
     */
    private int searchType = -1;
    /**
     * Videos found through the parser plugin, in listing order. Each entry's position equals the
     * id written into its JSON, and it is the index handleEvent receives when that entry is
     * clicked.
     */
    private LockArrayList<WebpageVideo> videoResults = new LockArrayList<>();

    /**
     * Passes the scene's layout path and flags to BaseScene and keeps the requested search type
     * for the first search.
     */
    public SearchScene(Cocos2dRootActivity cocos2dRootActivity, boolean z, int type) {
        super(cocos2dRootActivity, "MoliTVUI/search.json", 2, null, z);
        this.searchType = type;
    }

    @Override
    public final void onCreated() {
        super.onCreated();
        // Reports the scene view together with the requested search type and the scene type.
        TvAppContext.getInstance().sendStatEvent(this.activity, "viewStatus", "searchScene", new String[]{"id", "type"}, new Object[]{Integer.valueOf(this.searchType), Integer.valueOf(this.sceneType)});
    }

    /**
     * Releases what the scene holds: the plugin's search cache, the collected plugin results and
     * any search task that is still pending. Errors while clearing the results are ignored so the
     * task can still be stopped.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        VideoParserPluginManager videoParserPluginManager = PluginFactory.single().getParserPlugin();
        if (!(videoParserPluginManager == null || videoParserPluginManager.getSearchManager() == null)) {
            videoParserPluginManager.getSearchManager().ClearAllCache();
        }
        try {
            if (this.videoResults != null) {
                this.videoResults.clear();
            }
        } catch (Throwable th) {
        }
        // stop() sets the flag that doInBackground checks, so a task that has not started yet
        // skips its requests. cancel(true) additionally asks AsyncTask to interrupt it.
        if (this.searchTask != null) {
            this.searchTask.stop();
            this.searchTask.cancel(true);
            this.searchTask = null;
        }
    }

    @Override
    public final int getCacheLevel(int i) {
        // Kind 2 follows the configured search page size, and kind 19 uses 24, the same page size
        // the plugin searches use.
        if (i == 2) {
            return AppSettings.getSearchPageSize();
        }
        if (i == 19) {
            return 24;
        }
        return super.getCacheLevel(i);
    }

    /**
     * The width argument selects the kind of data, height carries the page, option the search type
     * and jsName the search text, and jsCallHandle becomes the request id. Each handled branch
     * works on a background thread and replies through dataReadyAsync with the same handle, level,
     * key and width.
     */
    @Override
    public final void onDataReady(long jsCallHandle, int level, int key, int width, int height, int option, String jsName) {
        if (this.activity != null) {
            // Records each level once, because the list is checked before adding.
            if (!this.loadedImageIds.contains(Integer.valueOf(level))) {
                this.loadedImageIds.add(Integer.valueOf(level));
            }
            switch (width) {
                case 2:
                    // While the scene is paused or was started with data, the request is parked in
                    // pendingImage instead of running. Only the latest parked request is kept,
                    // since each new one replaces the one before.
                    if (this.startedWithData || this.paused) {
                        this.pendingImage = new PendingImage(jsCallHandle, level, key, width, height, option, jsName);
                        return;
                    } else {
                        Utility.runInBackgroundAsync(new Runnable() {
                            @Override
                            public final void run() {
                                if (SearchScene.this.activity != null) {
                                    try {
                                        // A new keyword search starts over, so plugin results from
                                        // an earlier search are dropped.
                                        if (SearchScene.this.videoResults != null && SearchScene.this.videoResults.size() > 0) {
                                            SearchScene.this.videoResults.clear();
                                        }
                                        if (Utility.stringIsEmpty(jsName)) {
                                            SearchScene.this.keyword = "";
                                        } else {
                                            SearchScene.this.keyword = jsName.toLowerCase().trim();
                                        }
                                        SearchScene.this.page = height;
                                        SearchScene.this.requestId = jsCallHandle;
                                        // On the first page of types 2 to 4, the three tab labels
                                        // are reset to their base strings before any new counts
                                        // arrive.
                                        if (height == 1 && ((option == 2 || option == 3 || option == 4) && SearchScene.this.activity != null)) {
                                            SearchScene.this.showResultCount(SearchScene.this.activity.getString(R.string.searchscene_tab_video), 0);
                                            SearchScene.this.showResultCount(SearchScene.this.activity.getString(R.string.searchscene_tab_relatedvideo), 2);
                                            SearchScene.this.showResultCount(SearchScene.this.activity.getString(R.string.searchscene_tab_relatedalbum), 1);
                                        }
                                        if (SearchScene.this.activity != null) {
                                            // An empty keyword is answered at once with empty
                                            // data, and no search is started.
                                            if (Utility.stringIsEmpty(SearchScene.this.keyword)) {
                                                SearchScene.this.dataReadyAsync("", SearchScene.this.requestId, level, key, width, "", false, false, 0);
                                                return;
                                            }
                                            // A task that is still waiting to run is stopped and
                                            // cancelled. A task whose doInBackground has begun has
                                            // already marked itself stopped and is left alone; its
                                            // callbacks then fail the request checks and drop
                                            // their replies.
                                            if (!(SearchScene.this.searchTask == null || SearchScene.this.searchTask.isStopped())) {
                                                SearchScene.this.searchTask.stop();
                                                SearchScene.this.searchTask.cancel(true);
                                                SearchScene.this.searchTask = null;
                                            }
                                            try {
                                                // A search type given at construction is used once, then reset
                                                int type = option;
                                                if (SearchScene.this.searchType >= 0) {
                                                    type = SearchScene.this.searchType;
                                                    SearchScene.this.searchType = -1;
                                                }
                                                SearchScene.this.searchTask = new SearchTask(SearchScene.this.keyword, SearchScene.this.page, jsCallHandle, level, key, width, type);
                                                // From API 11 on, the task runs on the shared cached
                                                // thread pool rather than AsyncTask's default
                                                // executor.
                                                if (Build.VERSION.SDK_INT >= 11) {
                                                    SearchScene.this.searchTask.executeOnExecutor(Utility.getCachedThreadPool(), new Void[0]);
                                                } else {
                                                    SearchScene.this.searchTask.execute(new Void[0]);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    } catch (Throwable th) {
                                    }
                                }
                            }
                        });
                        return;
                    }
                // Image data is left entirely to BaseScene.
                case DataType.DATATYPE_IMAGE_VIDEO:
                    super.onDataReady(jsCallHandle, level, key, width, height, option, jsName);
                    return;
                case DataType.DATATYPE_HOTSEARCH_LIST:
                    if (this.startedWithData || this.paused) {
                        this.pendingImage = new PendingImage(jsCallHandle, level, key, width, height, option, jsName);
                        return;
                    } else {
                        Utility.runInBackgroundAsync(new Runnable() {
                            @Override
                            public final void run() {
                                if (SearchScene.this.activity != null) {
                                    try {
                                        if (SearchScene.this.videoResults != null && SearchScene.this.videoResults.size() > 0) {
                                            SearchScene.this.videoResults.clear();
                                        }
                                        // The trending list has no keyword. A null keyword passes
                                        // the empty-keyword checks in the callbacks below and
                                        // keeps showRecommend from adding plugin keywords.
                                        SearchScene.this.keyword = null;
                                        SearchScene.this.page = height;
                                        SearchScene.this.requestId = jsCallHandle;
                                        // Unlike the keyword search branch, option 5 here also
                                        // resets the tab labels on the first page.
                                        if (height == 1 && ((option == 2 || option == 3 || option == 4 || option == 5) && SearchScene.this.activity != null)) {
                                            SearchScene.this.showResultCount(SearchScene.this.activity.getString(R.string.searchscene_tab_video), 0);
                                            SearchScene.this.showResultCount(SearchScene.this.activity.getString(R.string.searchscene_tab_relatedvideo), 2);
                                            SearchScene.this.showResultCount(SearchScene.this.activity.getString(R.string.searchscene_tab_relatedalbum), 1);
                                        }
                                        if (SearchScene.this.activity != null) {
                                            // Requests the given page of the trending list at the
                                            // configured page size. The request tag 0 is not read
                                            // by either callback.
                                            final String webUrl = AppSettings.buildTopUrl(height, AppSettings.getSearchPageSize());
                                            WebDataApi.requestStringCache(webUrl, new AsyncRequest() {
                                                @Override
                                                public final void RequestError(Object para, int errorCode, String errorMessage) {
                                                    // Same freshness check as on success, with the
                                                    // addition that a failure falls back to the last
                                                    // cached copy of the same URL. dataReadyAsync is
                                                    // then told that an error occurred and given its
                                                    // code, and a null cache becomes an empty string.
                                                    if (SearchScene.this.requestId == jsCallHandle && SearchScene.this.page == height && Utility.stringIsEmpty(SearchScene.this.keyword) && SearchScene.this.activity != null) {
                                                        String cacheData = CacheManager.getCacheDataForUrl(webUrl, CacheManager.CacheDataType.WebVideoData, false);
                                                        if (height == 1) {
                                                            // Only the first page rebuilds the keyword
                                                            // suggestions, here without setting a video count.
                                                            SearchScene.this.showRecommend(cacheData, true, false);
                                                        }
                                                        SearchScene.this.dataReadyAsync(webUrl, jsCallHandle, level, key, width, cacheData == null ? "" : cacheData, false, true, errorCode);
                                                    }
                                                }

                                                @Override
                                                public final void RequestComplete(Object para, Object data) {
                                                    // A reply is dropped if the handle or page has
                                                    // changed, or if a keyword search has started since
                                                    // the request was made.
                                                    if (SearchScene.this.requestId == jsCallHandle && SearchScene.this.page == height && Utility.stringIsEmpty(SearchScene.this.keyword) && SearchScene.this.activity != null) {
                                                        String str = (String) data;
                                                        if (height == 1) {
                                                            SearchScene.this.showRecommend(str, true, false);
                                                        }
                                                        SearchScene.this.dataReadyAsync(webUrl, jsCallHandle, level, key, width, str == null ? "" : str, false, false, 0);
                                                    }
                                                }
                                            }, Integer.valueOf(0), true);
                                        }
                                    } catch (Throwable th) {
                                    }
                                }
                            }
                        });
                        return;
                    }
                case DataType.DATATYPE_SEARCHRELATEDVIDEO_LIST:
                    // Unlike the other search branches, this one is not parked while the scene is
                    // paused or started with data, so it runs right away.
                    Utility.runInBackgroundAsync(new Runnable() {
                        @Override
                        public final void run() {
                            if (SearchScene.this.activity != null) {
                                try {
                                    String str;
                                    if (Utility.stringIsEmpty(jsName)) {
                                        str = "";
                                    } else {
                                        str = jsName.toLowerCase().trim();
                                    }
                                    SearchScene.this.page = height;
                                    SearchScene.this.requestId = jsCallHandle;
                                    try {
                                        // Results are kept while paging through the same keyword,
                                        // so ids stay continuous across pages. They are cleared
                                        // only when page 1 starts after a different or empty
                                        // keyword. Example: after 24 results for "news", page 2
                                        // adds ids from 24 upward, while a new page 1 for "sport"
                                        // first empties the list.
                                        if (height == 1 && SearchScene.this.videoResults != null && SearchScene.this.videoResults.size() > 0 && (Utility.stringIsEmpty(SearchScene.this.keyword) || !SearchScene.this.keyword.equals(str))) {
                                            SearchScene.this.videoResults.clear();
                                        }
                                    } catch (Throwable th) {
                                    }
                                    SearchScene.this.keyword = str;
                                    if (height == 1 && ((option == 2 || option == 3 || option == 4) && SearchScene.this.activity != null)) {
                                        SearchScene.this.showResultCount(SearchScene.this.activity.getString(R.string.searchscene_tab_video), 0);
                                        SearchScene.this.showResultCount(SearchScene.this.activity.getString(R.string.searchscene_tab_relatedvideo), 2);
                                        SearchScene.this.showResultCount(SearchScene.this.activity.getString(R.string.searchscene_tab_relatedalbum), 1);
                                        if (!Utility.stringIsEmpty(SearchScene.this.keyword)) {
                                            // For types 2 to 4 on the first page, a separate
                                            // server search with the chinese type is made only to
                                            // fill the video tab count. showRecommend is asked for
                                            // the count but not for the keyword list.
                                            final String searchUrl = AppSettings.buildTypedSearchUrl(SearchScene.this.keyword, "chinese", height, AppSettings.getSearchPageSize());
                                            WebDataApi.requestStringCache(searchUrl, new AsyncRequest() {
                                                @Override
                                                public final void RequestError(Object para, int errorCode, String errorMessage) {
                                                    // The para argument is checked against the current
                                                    // keyword so that a reply for an earlier keyword
                                                    // does not change the count. On failure the cached
                                                    // copy of the same URL is counted instead.
                                                    if (para.equals(SearchScene.this.keyword) && SearchScene.this.activity != null) {
                                                        SearchScene.this.showRecommend(CacheManager.getCacheDataForUrl(searchUrl, CacheManager.CacheDataType.WebVideoData, false), false, true);
                                                    }
                                                }

                                                @Override
                                                public final void RequestComplete(Object para, Object data) {
                                                    if (para.equals(SearchScene.this.keyword) && SearchScene.this.activity != null) {
                                                        String webData = (String) data;
                                                        SearchScene.this.showRecommend(webData, false, true);
                                                    }
                                                }
                                            }, SearchScene.this.keyword, true);
                                        }
                                    }
                                    VideoParserPluginManager videoParserPluginManager = PluginFactory.single().getParserPlugin();
                                    // Without the plugin or its search manager, the related-video
                                    // tab shows 0 and the UI gets an empty reply. showRecommend
                                    // also finds no plugin, so its keyword list stays empty and
                                    // nothing is shown.
                                    if (videoParserPluginManager == null || videoParserPluginManager.getSearchManager() == null) {
                                        SearchScene.this.showRecommend(null, true, false);
                                        SearchScene.this.showResultCount(String.format(SearchScene.this.activity.getString(R.string.searchscene_tab_relatedvideoformat), new Object[]{"0"}), 2);
                                        SearchScene.this.dataReadyAsync("", jsCallHandle, level, key, width, "", false, false, 0);
                                        return;
                                    }
                                    videoParserPluginManager.getSearchManager().asyncGetTVSearchResult(new ITVSearchSource() {
                                        @Override
                                        public final String getKeyword() {
                                            return SearchScene.this.keyword;
                                        }

                                        @Override
                                        public final int getPageCount() {
                                            // The plugin search uses pages of 24 items.
                                            return 24;
                                        }

                                        @Override
                                        public final int getPageNumber() {
                                            // Gives the 1-based index of the page's first item:
                                            // page 1 starts at 1, and page 3 starts at (3 - 1) *
                                            // 24 + 1 = 49.
                                            return ((height - 1) * 24) + 1;
                                        }
                                    }, new ITVSearchCallback() {
                                        @Override
                                        public final void parseSuccess(ITVSearchSource searchSource, ITVSearchResult searchResult, boolean hasError) {
                                            // The reply is used only if handle, page and keyword
                                            // still match the newest request. The keyword is read
                                            // from searchSource, which returns the scene's current
                                            // keyword.
                                            if (SearchScene.this.requestId == jsCallHandle && SearchScene.this.page == height && searchSource != null && searchSource.getKeyword() != null && searchSource.getKeyword().equals(SearchScene.this.keyword)) {
                                                if (searchResult != null) {
                                                    long total = searchResult.getTotal();
                                                    // Totals of 100 or more are shown as 99+, so 150
                                                    // shows as 99+ and 42 shows as 42.
                                                    SearchScene.this.showResultCount(String.format(SearchScene.this.activity.getString(R.string.searchscene_tab_relatedvideoformat), new Object[]{total >= 100 ? "99+" : "" + total}), 2);
                                                }
                                                String webData = "";
                                                if (!(searchResult == null || searchResult.getItems() == null)) {
                                                    List<ITVSearchResultItem> items = searchResult.getItems();
                                                    if (items.size() > 0) {
                                                        StringBuilder resultbuilder = new StringBuilder();
                                                        // Builds the reply text by hand: a total field
                                                        // followed by a videos array with one JSON object
                                                        // per item.
                                                        resultbuilder.append('{').append("\"total\":\"").append(searchResult.getTotal()).append("\",\"videos\":[");
                                                        // The item list is read starting at the page's first
                                                        // index, so page 3 reads indices 48 to 71. If the
                                                        // list holds 48 entries or fewer, no item is added
                                                        // and the videos array stays empty.
                                                        int i = searchSource.getPageNumber() - 1;
                                                        long endSize = (long) Math.min(i + 24, items.size());
                                                        while (i < endSize) {
                                                            ITVSearchResultItem item = items.get(i);
                                                            if (item != null) {
                                                                JSONObject jsonItem = new JSONObject();
                                                                try {
                                                                    String siteName = "";
                                                                    String siteUrl = "";
                                                                    jsonItem.put("title", item.getTitle());
                                                                    // The id is the item's upcoming position in
                                                                    // videoResults, taken before the add below, so a
                                                                    // click on this entry maps back to this video.
                                                                    jsonItem.put("id", String.valueOf(SearchScene.this.videoResults.size()));
                                                                    JSONObject extInfo = item.getExtraInfo();
                                                                    if (extInfo != null && extInfo.length() > 0) {
                                                                        if (extInfo.has("srcShortUrlExt")) {
                                                                            siteName = extInfo.getString("srcShortUrlExt");
                                                                            jsonItem.put("siteName", siteName);
                                                                        }
                                                                        if (extInfo.has("duration")) {
                                                                            String text = extInfo.getString("duration");
                                                                            // A duration of 00:00 is left out of the item.
                                                                            if (text != null && !"00:00".equals(text)) {
                                                                                jsonItem.put("duration", "" + text);
                                                                            }
                                                                        }
                                                                        if (extInfo.has("srcShortUrl")) {
                                                                            siteUrl = extInfo.getString("srcShortUrl");
                                                                        }
                                                                    }
                                                                    String pic = item.getPic();
                                                                    if (!Utility.stringIsEmpty(pic)) {
                                                                        jsonItem.put("imageUrl", pic);
                                                                    }
                                                                    // Keeps the page URL and source site so that
                                                                    // handleEvent can open this video later.
                                                                    SearchScene.this.videoResults.add(new WebpageVideo(item.getUrl(), siteName, siteUrl, item.getTitle()));
                                                                } catch (Throwable th) {
                                                                }
                                                                // Items whose JSON object stayed empty are left out
                                                                // of the array.
                                                                if (jsonItem.length() > 0) {
                                                                    resultbuilder.append(jsonItem.toString());
                                                                    if (i != endSize - 1) {
                                                                        resultbuilder.append(",");
                                                                    }
                                                                }
                                                            }
                                                            i++;
                                                        }
                                                        webData = resultbuilder.append("]}").toString();
                                                    }
                                                }
                                                // With null data, only the plugin's related titles
                                                // can fill the suggestions on page 1. No video count
                                                // is set, because there is no parsed list.
                                                if (height == 1) {
                                                    SearchScene.this.showRecommend(null, true, true);
                                                }
                                                SearchScene.this.dataReadyAsync("", jsCallHandle, level, key, width, webData, false, false, 0);
                                            }
                                        }

                                        @Override
                                        public final void parseFailed(ITVSearchSource searchSource, ParserException exception) {
                                            if (SearchScene.this.requestId == jsCallHandle && SearchScene.this.page == height && searchSource != null && searchSource.getKeyword() != null && searchSource.getKeyword().equals(SearchScene.this.keyword)) {
                                                // A network error is shown only when the real
                                                // network check fails; other parse failures fail
                                                // silently apart from the reply.
                                                if (!Utility.checkRealNetwork()) {
                                                    AppHelper.showNetworkError();
                                                }
                                                if (height > 1) {
                                                    // A later page that fails sends width 20 with the
                                                    // number of results collected so far as its text,
                                                    // for example "48" after two full pages. A failed
                                                    // page 1 instead resets the related-video tab to 0
                                                    // and sends empty data.
                                                    SearchScene.this.dataReadyAsync("", jsCallHandle, level, key, 20, "" + SearchScene.this.videoResults.size(), false, false, 0);
                                                } else if (height == 1) {
                                                    SearchScene.this.showRecommend(null, true, false);
                                                    SearchScene.this.showResultCount(String.format(SearchScene.this.activity.getString(R.string.searchscene_tab_relatedvideoformat), new Object[]{"0"}), 2);
                                                    SearchScene.this.dataReadyAsync("", jsCallHandle, level, key, width, "", false, false, 0);
                                                }
                                            }
                                        }
                                    });
                                } catch (Throwable th2) {
                                }
                            }
                        }
                    });
                    return;
                case DataType.DATATYPE_SEARCHRELATEDALBUM_LIST:
                    // The album search is parked like the keyword search. It otherwise follows the
                    // same steps: clear results, normalise the keyword, and replace a pending task
                    // with a new SearchTask.
                    if (this.startedWithData || this.paused) {
                        this.pendingImage = new PendingImage(jsCallHandle, level, key, width, height, option, jsName);
                        return;
                    } else {
                        Utility.runInBackgroundAsync(new Runnable() {
                            @Override
                            public final void run() {
                                if (SearchScene.this.activity != null) {
                                    try {
                                        if (SearchScene.this.videoResults != null && SearchScene.this.videoResults.size() > 0) {
                                            SearchScene.this.videoResults.clear();
                                        }
                                        if (Utility.stringIsEmpty(jsName)) {
                                            SearchScene.this.keyword = "";
                                        } else {
                                            SearchScene.this.keyword = jsName.toLowerCase().trim();
                                        }
                                        SearchScene.this.page = height;
                                        SearchScene.this.requestId = jsCallHandle;
                                        if (SearchScene.this.activity != null) {
                                            if (Utility.stringIsEmpty(SearchScene.this.keyword)) {
                                                SearchScene.this.dataReadyAsync("", SearchScene.this.requestId, level, key, width, "", false, false, 0);
                                                return;
                                            }
                                            if (SearchScene.this.page == 1) {
                                                // The analytics event is sent only for the first
                                                // page of an album search.
                                                AnalyticsHelper.onEvent(SearchScene.this.activity, "Search_VodPlayList");
                                            }
                                            if (!(SearchScene.this.searchTask == null || SearchScene.this.searchTask.isStopped())) {
                                                SearchScene.this.searchTask.stop();
                                                SearchScene.this.searchTask.cancel(true);
                                                SearchScene.this.searchTask = null;
                                            }
                                            try {
                                                int type = option;
                                                if (SearchScene.this.searchType >= 0) {
                                                    type = SearchScene.this.searchType;
                                                    SearchScene.this.searchType = -1;
                                                }
                                                SearchScene.this.searchTask = new SearchTask(SearchScene.this.keyword, SearchScene.this.page, jsCallHandle, level, key, width, type);
                                                if (Build.VERSION.SDK_INT >= 11) {
                                                    SearchScene.this.searchTask.executeOnExecutor(Utility.getCachedThreadPool(), new Void[0]);
                                                } else {
                                                    SearchScene.this.searchTask.execute(new Void[0]);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    } catch (Throwable th) {
                                    }
                                }
                            }
                        });
                        return;
                    }
                default:
                    super.onDataReady(jsCallHandle, level, key, width, height, option, jsName);
                    return;
            }
        }
    }

    /**
     * Logs every click first. Event 17 opens the plugin video at index level in videoResults, and
     * other events go to BaseScene.
     */
    @Override
    public final boolean handleEvent(int jsCallHandle, int level, int key) {
        logClick("searchScene", jsCallHandle, level, key);
        boolean handled;
        if (this.activity != null && jsCallHandle == 17) {
            // A negative index or one beyond the collected results is ignored.
            if (level >= 0 && this.videoResults != null && this.videoResults.size() > level) {
                WebpageVideo video = this.videoResults.get(level);
                if (video != null) {
                    // Wraps the saved page as a single parse source for the parser activity.
                    UrlParserItem item = new UrlParserItem(video.getTitle(), video.getPageUrl(), video.getSiteName(), video.getSiteUrl(), true, -1);
                    ArrayList<WebVideoSource> urls = new ArrayList<>();
                    urls.add(new WebVideoSource(item, -1));
                    item.setWebVideoSourceItems(urls);
                    Intent intent = new Intent(this.activity, WebVideoUrlParserActivity.class);
                    intent.putExtra("mediaUrl", 1);
                    intent.putExtra("choiceMethod", 0);
                    WebVideoItem videoItem = new WebVideoItem();
                    videoItem.videoTitle = item.mTitle == null ? "" : item.mTitle;
                    // The parser activity receives the title item and the parse source through
                    // static fields that are set just before startActivity, not through the
                    // intent.
                    WebVideoUrlParserActivity.pendingVideoItem = videoItem;
                    intent.putExtra("statId", -93);
                    WebVideoUrlParserActivity.pendingParseSource = item;
                    this.activity.startActivity(intent);
                }
            }
            handled = false;
        } else {
            handled = super.handleEvent(jsCallHandle, level, key);
        }
        return handled;
    }

    /**
     * Parses data as a video list, can put its total on the video tab, and gathers up to 8
     * distinct suggested keywords from the video names. Null or empty data, or data that is not a
     * JSON object, counts as no list.
     */
    private void showRecommend(String data, boolean showKeywordList, boolean showVideoCount) {
        if (this.activity != null) {
            final ArrayList<SearchKeyword> keywords = new ArrayList<>(8);
            WebVideoList videoList = null;
            if (!Utility.stringIsEmpty(data)) {
                Object json = JsonParser.parseJSONObject(data);
                if (json != null && json instanceof JSONObject) {
                    videoList = WebVideoList.parseJson((JSONObject) json);
                }
            }
            int totalCount;
            if (videoList != null) {
                totalCount = videoList.totalCount;
            } else {
                totalCount = 0;
            }
            // The count is shown only when data parsed into a list; totals of 100 or more show as
            // 99+.
            if (showVideoCount && videoList != null) {
                showResultCount(String.format(this.activity.getString(R.string.searchscene_tab_videoformat), totalCount >= 100 ? "99+" : "" + totalCount), 0);
            }
            if (showKeywordList) {
                if (videoList != null && videoList.videos != null && videoList.videos.size() > 0) {
                    ArrayList<WebVideo> videos = videoList.videos;
                    int size = videos.size();
                    for (int i = 0; i < size; i++) {
                        WebVideo v = videos.get(i);
                        if (v != null) {
                            SearchKeyword sk = new SearchKeyword(v.name, 1);
                            if (!keywords.contains(sk)) {
                                keywords.add(sk);
                            }
                        }
                        // Collection stops once 8 keywords are gathered; a keyword equal to one
                        // already in the list is skipped.
                        if (keywords.size() == 8) {
                            break;
                        }
                    }
                }
                // Too few keywords from the video list: fill up with related results from the parser plugin
                if (keywords.size() < 8 && !Utility.stringIsEmpty(this.keyword)) {
                    VideoParserPluginManager videoParserPluginManager = PluginFactory.single().getParserPlugin();
                    if (videoParserPluginManager != null && videoParserPluginManager.getSearchManager() != null) {
                        // Requests page 1 with room for 8 related results. The callback tops up
                        // the same list, stopping at 8, and shows it whether the plugin succeeded
                        // or failed.
                        videoParserPluginManager.getSearchManager().asyncGetTVRelatedResult(new ITVSearchSource() {
                            @Override
                            public final String getKeyword() {
                                return SearchScene.this.keyword;
                            }

                            @Override
                            public final int getPageCount() {
                                return 8;
                            }

                            @Override
                            public final int getPageNumber() {
                                return 1;
                            }
                        }, new ITVSearchCallback() {
                            @Override
                            public final void parseSuccess(ITVSearchSource searchSource, ITVSearchResult searchResult, boolean hasError) {
                                if (searchResult != null && searchResult.getItems() != null) {
                                    for (ITVSearchResultItem item : searchResult.getItems()) {
                                        if (keywords.size() >= 8) {
                                            break;
                                        }
                                        if (item != null && !Utility.stringIsEmpty(item.getTitle())) {
                                            SearchKeyword sk = new SearchKeyword(item.getTitle(), 1);
                                            if (!keywords.contains(sk)) {
                                                keywords.add(sk);
                                            }
                                        }
                                    }
                                }
                                SearchScene.this.showKeywords(keywords);
                            }

                            @Override
                            public final void parseFailed(ITVSearchSource searchSource, ParserException exception) {
                                SearchScene.this.showKeywords(keywords);
                            }
                        });
                        // Returns here so that the keywords are shown once, by the plugin
                        // callback, and not also below.
                        return;
                    }
                }
                // Reached when the list is already full, when there is no keyword, or when there
                // is no plugin.
                showKeywords(keywords);
            }
        }
    }

    /**
     * Puts the album total on tab 1.
     */
    private void showAlbumCount(String data) {
        if (this.activity != null) {
            // Reads the total field, with 0 used when it is missing; 100 or more shows as 99+.
            int total = JsonUtil.getJsonInt(JsonUtil.getJsonObject(data), "total", 0);
            showResultCount(String.format(this.activity.getString(R.string.searchscene_tab_relatedalbumformat), total >= 100 ? "99+" : "" + total), 1);
        }
    }

    /**
     * Posts the text to the UI on the GL thread, ignoring null text or a negative tab. In this
     * class, tab 0 takes the video label, 1 the related-album label and 2 the related-video label.
     */
    final void showResultCount(final String text, final int tabIndex) {
        if (this.activity != null && text != null && tabIndex >= 0 && this.activity != null) {
            this.activity.runOnGLThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        SceneManager.instance.showSearchResultCount(text, tabIndex);
                    } catch (Throwable th) {
                    }
                }
            });
        }
    }

    /**
     * Joins the keywords' toString forms into a bracketed, comma-separated array string and hands
     * it to the scene manager on the GL thread. A null or empty list shows nothing, so earlier
     * suggestions stay on screen.
     */
    private void showKeywords(ArrayList<SearchKeyword> relativeKeywords) {
        if (this.activity != null && relativeKeywords != null && relativeKeywords.size() != 0) {
            final StringBuilder sKeywords = new StringBuilder();
            sKeywords.append('[');
            int keywordCount = relativeKeywords.size();
            for (int i = 0; i < keywordCount; i++) {
                SearchKeyword keyword = relativeKeywords.get(i);
                // Null entries are skipped.
                if (keyword != null) {
                    sKeywords.append(keyword.toString());
                    if (i != keywordCount - 1) {
                        sKeywords.append(",");
                    }
                }
            }
            sKeywords.append(']');
            if (this.activity != null) {
                this.activity.runOnGLThread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            SceneManager.instance.showKeywords(sKeywords.toString());
                        } catch (Throwable th) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the current keyword, which may be null while the trending list is shown or empty
     * when no text was given.
     */
    public final String getKeyword() {
        return this.keyword;
    }

    /**
     * One server search, with its parameters fixed at creation. doInBackground compares them
     * against the scene's current values and does nothing for a request that has already been
     * replaced.
     */
    final class SearchTask extends AsyncTask {
        /**
         * Set either by stop() or by doInBackground itself, so each task makes its requests at
         * most once. Once a task has started, a newer search no longer cancels it.
         */
        private boolean stopped = false;
        String keyword;
        int page;
        long requestId;
        int level;
        int key;
        int width;
        int searchType;

        /**
         * Makes no request and returns null when the scene is gone, the task is stopped, the
         * keyword is empty, or the handle, page or keyword no longer match. Results are returned
         * only through the request callbacks, never through the task's result.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            if (SearchScene.this.activity != null && !stopped && SearchScene.this.requestId == requestId && page == SearchScene.this.page && !Utility.stringIsEmpty(keyword)
                    && keyword.equals(SearchScene.this.keyword)) {
                // Marks the task stopped before requesting, so a later search sees isStopped() and
                // replaces it without cancelling it.
                stopped = true;
                final String url;
                // The main list comes from the plain search for types 0 and 2, the chinese type
                // for 1 and 3, cast for -1 and 4, and plsearch for 5. Types 2 to 4 also fetch the
                // counts for the other tabs below.
                if (searchType == 0 || searchType == 2) {
                    url = AppSettings.buildSearchUrl(keyword, page, AppSettings.getSearchPageSize());
                } else if (searchType == 1 || searchType == 3) {
                    url = AppSettings.buildTypedSearchUrl(keyword, "chinese", page, AppSettings.getSearchPageSize());
                } else if (searchType == -1 || searchType == 4) {
                    url = AppSettings.buildTypedSearchUrl(keyword, "cast", page, AppSettings.getSearchPageSize());
                } else if (searchType == 5) {
                    url = AppSettings.buildTypedSearchUrl(keyword, "plsearch", page, AppSettings.getSearchPageSize());
                } else {
                    url = null;
                }
                // The request tag joins keyword, page and handle into one string; for example
                // "news", 2 and 77 give "news277".
                WebDataApi.requestStringCache(url, new AsyncRequest() {
                    @Override
                    public final void RequestError(Object para, int errorCode, String errorMessage) {
                        if (SearchScene.this.requestId == requestId && SearchScene.this.page == page && keyword.equals(SearchScene.this.keyword) && SearchScene.this.activity != null) {
                            String cacheData = CacheManager.getCacheDataForUrl(url, CacheManager.CacheDataType.WebVideoData, false);
                            // On the first page, this reply also rebuilds the suggestions and the
                            // video tab count.
                            if (page == 1) {
                                SearchScene.this.showRecommend(cacheData, true, true);
                            }
                            // On failure, the last cached copy of the same URL is passed on with
                            // the error flag and its code.
                            SearchScene.this.dataReadyAsync(url, requestId, level, key, width, cacheData == null ? "" : cacheData, false, true, errorCode);
                        }
                    }

                    @Override
                    public final void RequestComplete(Object para, Object data) {
                        if (SearchScene.this.requestId == requestId && SearchScene.this.page == page && keyword.equals(SearchScene.this.keyword) && SearchScene.this.activity != null) {
                            String webData = (String) data;
                            if (page == 1) {
                                SearchScene.this.showRecommend(webData, true, true);
                            }
                            SearchScene.this.dataReadyAsync(url, requestId, level, key, width, webData == null ? "" : webData, false, false, 0);
                        }
                    }
                }, keyword + page + requestId, true);
                // First page of a combined search also fills the album and related-video tab counts
                if (page == 1 && (searchType == 2 || searchType == 3 || searchType == 4)) {
                    // The album count uses the plsearch type for the same keyword and page. Its
                    // callbacks check only the keyword, so a count for the same keyword can still
                    // arrive after a newer request.
                    final String albumUrl = AppSettings.buildTypedSearchUrl(keyword, "plsearch", page, AppSettings.getSearchPageSize());
                    WebDataApi.requestStringCache(albumUrl, new AsyncRequest() {
                        @Override
                        public final void RequestError(Object para, int errorCode, String errorMessage) {
                            if (keyword.equals(SearchScene.this.keyword) && SearchScene.this.activity != null) {
                                SearchScene.this.showAlbumCount(CacheManager.getCacheDataForUrl(albumUrl, CacheManager.CacheDataType.WebVideoData, false));
                            }
                        }

                        @Override
                        public final void RequestComplete(Object para, Object data) {
                            if (keyword.equals(SearchScene.this.keyword) && SearchScene.this.activity != null) {
                                SearchScene.this.showAlbumCount((String) data);
                            }
                        }
                    }, keyword + page + requestId, true);
                    // The related-video count comes from the plugin's total, and without the
                    // plugin the tab shows 0.
                    VideoParserPluginManager videoParserPluginManager = PluginFactory.single().getParserPlugin();
                    if (videoParserPluginManager != null && videoParserPluginManager.getSearchManager() != null) {
                        videoParserPluginManager.getSearchManager().asyncGetTVSearchResult(new ITVSearchSource() {
                            @Override
                            public final String getKeyword() {
                                return keyword;
                            }

                            @Override
                            public final int getPageCount() {
                                return 24;
                            }

                            @Override
                            public final int getPageNumber() {
                                // This block runs only for page 1, so this returns (1 - 1) * 24 +
                                // 1 = 1.
                                return ((page - 1) * 24) + 1;
                            }
                        }, new ITVSearchCallback() {
                            @Override
                            public final void parseSuccess(ITVSearchSource searchSource, ITVSearchResult searchResult, boolean hasError) {
                                if (searchResult != null && keyword.equals(SearchScene.this.keyword) && SearchScene.this.activity != null) {
                                    long total = searchResult.getTotal();
                                    SearchScene.this.showResultCount(String.format(SearchScene.this.activity.getString(R.string.searchscene_tab_relatedvideoformat), total >= 100 ? "99+" : "" + total), 2);
                                }
                            }

                            @Override
                            public final void parseFailed(ITVSearchSource searchSource, ParserException exception) {
                                if (keyword.equals(SearchScene.this.keyword) && SearchScene.this.activity != null) {
                                    SearchScene.this.showResultCount(String.format(SearchScene.this.activity.getString(R.string.searchscene_tab_relatedvideoformat), "0"), 2);
                                }
                            }
                        });
                    } else {
                        SearchScene.this.showResultCount(String.format(SearchScene.this.activity.getString(R.string.searchscene_tab_relatedvideoformat), "0"), 2);
                    }
                }
            }
            return null;
        }

        /**
         * Stores the request parameters; nothing is requested until the task is executed.
         */
        public SearchTask(String keyword, int page, long requestId, int level, int key, int width, int searchType) {
            Utility.LogD("Debug", "searchType=" + searchType);
            this.keyword = keyword;
            this.page = page;
            this.requestId = requestId;
            this.level = level;
            this.key = key;
            this.width = width;
            this.searchType = searchType;
        }

        public final boolean isStopped() {
            return stopped;
        }

        /**
         * Only sets the flag, so a doInBackground that has already passed its check keeps going.
         */
        public final void stop() {
            stopped = true;
        }
    }
}
