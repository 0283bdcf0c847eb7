/*
 * Takes one video item handed over through static fields and resolves playable URLs for its
 * sources through a WebVideoUrlParserManager, showing progress in a parser layout placed inside a
 * container. onCreate takes the item, and onAttachedToWindow posts the setup. The setup picks a
 * layout and either seeds the manager with a prepared source taken from the intent or lets it
 * request sources itself. Manager callbacks pass sources and parse results to the layout, and
 * retryParsing buffers them while it rebuilds the layout. A successful source reaches
 * playParsedSource through a click or the delayed autoPlayRunnable; playStarted lets only the
 * first call go on, and it may ask for a token before building a PlayList and notifying observers.
 */
package com.jalronor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovio.android.common.BuildType;
import com.belnovio.android.model.LockArrayList;
import com.belnovio.android.plugin.IParseResult;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.VideoParserPluginManager;
import com.belnovio.android.session.SessionEvent;
import com.belnovio.android.session.SessionEventType;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.StatReporter;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.token.ApiRequest;
import com.jalronor.android.token.QrTokenPopup;
import com.jalronor.android.token.Token;
import com.jalronor.android.token.TokenCache;
import com.jalronor.android.token.WebVideoKeys;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.UrlParserItemParseResult;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoItemCollection;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoSource;
import com.jalronor.android.model.WebVideoUrlParserManager;
import com.jalronor.android.view.WebVideoParserLayout;
import com.jalronor.android.view.WebVideoParserLayoutNormal;
import com.jalronor.android.view.WebVideoUrlParserView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is the listener for the manager, the parser layout and the source views at once, so
 * all three call back into the same fields and the same autoPlayRunnable.
 */
public class WebVideoUrlParserActivity extends MRBaseActivity implements WebVideoUrlParserManager.WebVideoUrlParserManagerCallback, WebVideoParserLayout.ParseCallback, WebVideoUrlParserView.UrlParserListener {

    /**
     * Handoff slot: a caller sets it before starting this activity, and onCreate reads it and
     * clears it; if it is null the activity finishes at once.
     */
    public static WebVideoItem pendingVideoItem = null;
    /**
     * Holds either a UrlParserItem, used with the "mediaUrl" extra, or a String page URL, used
     * with the "pageUrl" extra; any other content is ignored, and each branch clears it once used.
     */
    public static Object pendingParseSource = null;

    /**
     * Delay before auto play after a key release, a touch, a focus change or a retry; touch focus
     * in onSourceFocusChanged uses 500 ms instead.
     */
    private final long hideDelayMillis = 2000L;
    private WebVideoUrlParserManager urlParserManager;
    private LinearLayout parserContainer;
    private WebVideoParserLayout parserLayout;
    /**
     * Set in onCreate and never cleared afterwards, so the posted setup and the play path can rely
     * on it once onCreate has passed its early finish.
     */
    private WebVideoPlayItem playItem = null;
    /**
     * When true, playParsedSource skips the collection lookup, so the play list ends up holding
     * only this item.
     */
    private boolean fromTestPage = false;

    // Parse results are buffered here while retryParsing() rebuilds the layout
    private boolean collectingResults = false;
    /**
     * Exists only between retryParsing and the runnable it posts; urlParserSuccess and
     * urlParserFailed add to it only while collectingResults is also true.
     */
    private LockArrayList<UrlParserItemParseResult> pendingResults = null;

    /**
     * Finishes before setContentView when no item was handed over, which leaves playItem null, so
     * the setup posted from onAttachedToWindow is never started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pendingVideoItem == null) {
            finish();
            return;
        }
        setContentView(R.layout.webvideourlparser_activity);
        parserContainer = (LinearLayout) findViewById(R.id.urlparserLayout);

        // The handoff field is cleared right after it is wrapped, so a later launch cannot pick up
        // a stale item.
        playItem = new WebVideoPlayItem(pendingVideoItem);
        pendingVideoItem = null;
    }

    /**
     * Setup is posted to the handler rather than run inline, so it runs on a later pass of the
     * message loop, after the window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler != null && playItem != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playItem == null) return;
                    Intent intent = getIntent();
                    // The configured method, default 0, is overridden by the extras; 0 selects
                    // layout type 2 and any other value selects type 1. Example: a test page
                    // forces 1, so createParserLayout(1) runs whatever the configuration says.
                    int choiceMethod = AppSettings
                            .getConfigInt(
                                    "config_webvideosourcechoicemethod",
                                    0);
                    if (intent.hasExtra("testpageurl")) {
                        // test pages always use choice method 1
                        choiceMethod = 1;
                    } else if (intent.hasExtra("choiceMethod")) {
                        choiceMethod = intent.getIntExtra("choiceMethod", 0);
                    }

                    createParserLayout(choiceMethod == 0 ? 2 : 1);
                    if (parserLayout != null) {
                        String videoTitle = Utility.checkNullString(playItem.title);
                        parserLayout.setMessage(videoTitle);
                        parserLayout.setLoading(true);
                    }

                    // Missing "statId" extra gives 0.
                    playItem.statId = intent.getIntExtra("statId", 0);

                    StatReporter.onSessionEvent(playItem.getSessionId(),
                            SessionEvent.WillPlay, SessionEventType.Play_WebVideo, playItem, null);

                    // The manager is built before the branches because each branch hands it
                    // sources or starts it.
                    urlParserManager = new WebVideoUrlParserManager(
                            WebVideoUrlParserActivity.this, playItem);


                    // Test page: one UrlParserItem built from the URL, with one WebVideoSource
                    // already marked UrlParsing, so the view shows it as in progress from the
                    // first draw.
                    if (intent.hasExtra("testpageurl")) {
                        fromTestPage = true;
                        String url = intent.getStringExtra("testpageurl");
                        UrlParserItem item = new UrlParserItem(url, "testpageurlsite", true, -1);
                        ArrayList<IParseSource> parserSources = new ArrayList<IParseSource>();
                        parserSources.add(item);

                        ArrayList<WebVideoSource> webVideoSources = new ArrayList<WebVideoSource>();
                        ArrayList<UrlParserItem> parserItems = new ArrayList<UrlParserItem>();
                        parserItems.add(item);
                        WebVideoSource source = new WebVideoSource(item, -1);
                        source.setParserStatus(WebVideoSource.WebVideoSourceStatus.UrlParsing);
                        webVideoSources.add(source);
                        item.setWebVideoSourceItems(webVideoSources);

                        if (urlParserManager != null) {
                            urlParserManager.setParserItems(parserSources);
                        }
                        updateParserView(parserItems, webVideoSources);
                    } else if (intent.hasExtra("mediaUrl") && pendingParseSource != null && pendingParseSource instanceof UrlParserItem) {
                        UrlParserItem item = (UrlParserItem) pendingParseSource;
                        ArrayList<UrlParserItem> parserItems = new ArrayList<>();
                        parserItems.add(item);

                        ArrayList<IParseSource> parserSources = new ArrayList<IParseSource>();
                        parserSources.add(item);

                        pendingParseSource = null;

                        if (urlParserManager != null) {
                            urlParserManager.setParserItems(parserSources);
                        }
                        updateParserView(parserItems, item.getWebVideoSourceItems());
                    } else if (intent.hasExtra("pageUrl") && pendingParseSource != null && pendingParseSource instanceof String) {
                        String url = (String) pendingParseSource;
                        pendingParseSource = null;

                        String title = Utility.checkNullString(playItem.title);
                        UrlParserItem item = new UrlParserItem(title, url);
                        if (intent.hasExtra("playerType")) {
                            int playerType = intent.getIntExtra("playerType", 0);
                            int stereoType = intent.getIntExtra("stereoType", 0);
                            if (playerType > 0) {
                                item.playerType = playerType;
                                item.stereoType = stereoType;
                            }
                        }
                        ArrayList<IParseSource> parserSources = new ArrayList<IParseSource>();
                        parserSources.add(item);

                        ArrayList<WebVideoSource> webVideoSources = new ArrayList<WebVideoSource>();
                        WebVideoSource source = new WebVideoSource(item, 1);
                        source.setParserStatus(WebVideoSource.WebVideoSourceStatus.UrlParsing);
                        webVideoSources.add(source);
                        item.setWebVideoSourceItems(webVideoSources);

                        if (urlParserManager != null) {
                            urlParserManager.setParserItems(parserSources);
                        }

                        ArrayList<UrlParserItem> parserItems = new ArrayList<UrlParserItem>();
                        parserItems.add(item);

                        updateParserView(parserItems, webVideoSources);
                    } else {
                        if (urlParserManager != null)
                            urlParserManager.startUrlParserManager();
                    }
                    // Dev and Beta builds only: shows the parser plugin version in VersionTextView
                    // when both the view and the plugin exist.
                    if (AppSettings.getBuildType() == BuildType.Dev
                            || AppSettings.getBuildType() == BuildType.Beta) {
                        TextView versionTextView = (TextView) findViewById(R.id.VersionTextView);
                        if (versionTextView != null) {
                            VideoParserPluginManager parserPlugin = PluginFactory
                                    .single().getParserPlugin();
                            if (parserPlugin != null) {
                                versionTextView
                                        .setText(String
                                                .format(getString(R.string.tip_plugin_version),
                                                        String.valueOf(parserPlugin.getCurrentVersion())));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Lets go of the parsing state on the way out, as a back press does: the layout is released
     * and the parser manager stopped.
     */
    private void releaseResources() {
        // Clearing the flag and the layout makes later parse callbacks fall through, since
        // urlParserSuccess and urlParserFailed need a layout.
        collectingResults = false;
        if (parserLayout != null) {
            parserLayout.release();
            parserLayout = null;
        }
        parserContainer = null;
        // The manager is destroyed, then parsing is cancelled, and the field is nulled so later
        // callers skip it.
        if (urlParserManager != null) {
            urlParserManager.destoryUrlParserManager();
            urlParserManager.cancelParsing();
            urlParserManager = null;
        }
    }

    /**
     * parserLayout is set to null first, so when the container is gone or create returns null,
     * callers see null and skip their layout calls. Callers replacing a layout must remove the old
     * views first, as retryParsing and updateParserView do.
     */
    private void createParserLayout(int layoutType) {
        parserLayout = null;
        if (parserContainer == null) return;
        parserLayout = WebVideoParserLayout.create(layoutType, this, this);
        if (parserLayout == null) return;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        parserContainer.addView(parserLayout, params);
    }

    /**
     * Wrapped in Utility.runInUIThread so both the setup and the manager callback can call it.
     */
    private void updateParserView(final ArrayList<UrlParserItem> parserItems, final ArrayList<WebVideoSource> sourceItems) {
        Utility.runInUIThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty source list counts as empty: the loading state is switched off
                // and the empty message shown; otherwise loading stays on and the message is
                // hidden.
                boolean empty = sourceItems == null || sourceItems.size() == 0;
                if (parserLayout != null) {
                    parserLayout.setLoading(!empty);
                    parserLayout.removeChildViews();

                }

                View emptyView = findViewById(R.id.emptyMessage);
                if (emptyView != null) {
                    emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                }

                if (!empty) {
                    boolean switchLayout = false;
                    // The layout is switched to type 3 only when there is exactly one parser item
                    // and its site image is none of the three listed drawables. Example: one item
                    // with icon_moren keeps the current layout, and two items never switch.
                    if (parserItems != null && parserItems.size() == 1) {
                        int sourceSiteImgId = parserItems.get(0).getSourceSiteImgId();
                        switchLayout = !(sourceSiteImgId == R.drawable.icon_moren || sourceSiteImgId == R.drawable.icon_360 || sourceSiteImgId == R.drawable.icon_baiduyun);
                    }
                    if (switchLayout) {
                        if (parserContainer != null)
                            parserContainer.removeAllViews();
                        createParserLayout(3);
                        if (parserLayout != null) {
                            String videoTitle = (playItem == null ? "" : Utility.checkNullString(playItem.title));
                            parserLayout.setMessage(videoTitle);
                        }
                    }

                    if (parserLayout != null) {
                        parserLayout.showSources(parserItems, sourceItems, WebVideoUrlParserActivity.this);
                    }

                    // Parsing is posted after showSources, so the source views exist before
                    // results start to arrive.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (urlParserManager != null) {
                                    urlParserManager.parserUrlItems();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Becomes true on the first accepted play and is never reset, so every later play attempt
     * returns early.
     */
    private boolean playStarted = false;
    /**
     * Plays the layout's selected source, but only when it has already parsed with Success; it
     * does nothing while the layout is busy, missing or the activity is destroyed. Key, touch,
     * focus and completion handlers post or cancel this same instance.
     */
    private Runnable autoPlayRunnable = new Runnable() {

        @Override
        public void run() {
            if (isActivityDestroyed() || parserContainer == null || parserLayout == null || parserLayout.isBusy()) {
                return;
            }
            WebVideoSource webVideoSource = parserLayout.getSelectedSource();
            if (webVideoSource != null && webVideoSource.getParserStatus() == WebVideoSource.WebVideoSourceStatus.Success)
                playParsedSource(webVideoSource);
        }
    };

    /**
     * Pending auto play is removed before teardown so it cannot run against released fields.
     */
    @Override
    protected void onDestroy() {
        if (handler != null && autoPlayRunnable != null) {
            handler.removeCallbacks(autoPlayRunnable);
        }
        // The buffer is emptied and dropped, so a retry runnable that runs late finds it null and
        // replays nothing.
        if (pendingResults != null && pendingResults.size() > 0) {
            pendingResults.clear();
        }
        pendingResults = null;

        releaseResources();
        super.onDestroy();
    }

    /**
     * A source with Success plays; one with Failed is ignored; any other status passes the click
     * to the layout. Only a source still at None is then sent to the manager for parsing.
     */
    @Override
    public final void onSourceClick(WebVideoUrlParserView sourceView, WebVideoSource source) {
        if (source != null) {
            if (source.getParserStatus() == WebVideoSource.WebVideoSourceStatus.Success) {
                playParsedSource(source);
            } else {
                if (source.getParserStatus() == WebVideoSource.WebVideoSourceStatus.Failed) return;

                if (parserLayout != null) {
                    parserLayout.onItemClick(sourceView);
                }
                if (source.getParserStatus() == WebVideoSource.WebVideoSourceStatus.None) {
                    // The view is refreshed once with SwitchSource, then the status becomes
                    // UrlParsing and a second refresh goes through Utility.runInUIThread before
                    // the manager parses this source without restarting others.
                    source.setParserStatus(WebVideoSource.WebVideoSourceStatus.SwitchSource);
                    sourceView.updateMessage();
                    if (source != null) {
                        source.setParserStatus(WebVideoSource.WebVideoSourceStatus.UrlParsing);
                        if (sourceView != null) {
                            Utility.runInUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    sourceView.updateMessage();
                                }
                            });
                        }
                        if (urlParserManager != null) {
                            urlParserManager.parserSwitchSource(source, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts only a Success source, and only once per activity. It fills playItem with URL,
     * history and partner data, then either builds the play list directly or first asks for a
     * token.
     */
    @Override
    public final void playParsedSource(WebVideoSource webVideoSource) {
        if (playStarted) {
            return;
        }
        if (webVideoSource == null || webVideoSource.getParserStatus() != WebVideoSource.WebVideoSourceStatus.Success) {
            return;
        }
        // Set before any other work, so a click and the auto play runnable arriving together start
        // only one playback.
        playStarted = true;
        if (handler != null)
            handler.removeCallbacks(autoPlayRunnable);

        if (parserLayout != null) {
            parserLayout.reset();
        }
        // Counts a play that started from search when the item's video id equals the id recorded
        // for search.
        if (playItem.getWebVideoId() == WebVideoContext.shareInstance.getVideoIdFromSearch()) {
            Utility.LogD("my", "PlayVideoFromSearch " + String.valueOf(playItem.getWebVideoId()));
            StatReporter.recordCounts("PlayVideoFromSearch",
                    new String[]{"video"},
                    new String[]{String.valueOf(playItem.getWebVideoId())});
        }

        final PlayList playList = new PlayList();
        String playUrl = webVideoSource.getPlayUrl();

        playItem.setSourceUrl(playUrl, webVideoSource.getVd());

        // Resume position and duration come from history keyed by video, collection and episode,
        // when an entry exists.
        WebPlayHistory webPlayHistory = WebPlayHistory.getHistory(playItem.getWebVideoId(),
                playItem.getCollectionId(), playItem.getEpisode());
        if (webPlayHistory != null) {
            playItem.position = webPlayHistory.position;
            playItem.duration = webPlayHistory.duration;
        }

        final WebVideoItemCollection collection;
        WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
        // The collection is used only when the current web video is this item's video and the
        // launch is not a test page; partner is copied from its info at the same time.
        if (webVideo != null
                && !fromTestPage && webVideo.id == playItem.getWebVideoId()) {
            WebVideoInfo webVideoInfo = webVideo.getVideoInfo();
            if (webVideoInfo != null) {
                collection = webVideoInfo.getWebVideoItemCollection(playItem.getCollectionId());
                playItem.partner = webVideoInfo.partner;
            } else {
                collection = null;
            }
        } else {
            collection = null;
        }

        // True only when video info and a collection both exist but the collection has no items;
        // buildPlayList sets it back to false when the collection does have items.
        playItem.needRequestEpisodeList = (webVideo != null && webVideo.getVideoInfo() != null && collection != null && (collection.getItems() == null || collection.getItems().size() == 0));

        PlaySource playSource = playItem.getCurrentSource();
        ApiRequest tokenRequest = null;
        if (playSource != null) {
            tokenRequest = playSource.tokenRequest;
        }
        // Act type 1 needs a token first. On TV a QR popup asks for it: a token tags the cache
        // under type 2 with the session and builds the list, and no token finishes the activity.
        // Elsewhere the request URL opens in BrowserActivity and no list is built.
        if (tokenRequest != null && tokenRequest.getActType() == 1) {
            tokenRequest.setUrl(playSource.pageUrl);
            if (Utility.isTV()) {
                tokenRequest.setKey(WebVideoKeys.buildKey(playItem, tokenRequest.getType()));
                new QrTokenPopup(tokenRequest, new QrTokenPopup.TokenCallback() {
                    @Override
                    public void onTokenReceived(Token tokenResult) {
                        if (tokenResult != null && tokenResult.hasToken()) {
                            TokenCache.assignTagByType(2, playItem.getSessionId());
                            buildPlayList(playList, collection, playItem);
                        } else {
                            finish();
                        }
                    }
                }).show(this);
            } else {
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("url", tokenRequest.buildRequestUrl());
                startActivity(intent);
                finish();
            }
        } else {
            buildPlayList(playList, collection, playItem);
        }
    }

    /**
     * Stamps the video and collection identity on every collection item, then adds them in
     * collection order. The item whose number equals the episode is replaced by playItem itself,
     * and the others become new play items that share its partner.
     */
    private void buildPlayList(PlayList playList, WebVideoItemCollection collection, WebVideoPlayItem playItem) {
        if (playList != null && playItem != null) {
            boolean added = false;
            if (collection != null && collection.getItems() != null && collection.getItems().size() > 0) {
                ArrayList<WebVideoItem> items = collection.getItems();
                for (WebVideoItem item : items) {
                    item.videoId = playItem.getWebVideoId();
                    item.videoTitle = playItem.getVideoTitle();
                    item.collectionId = playItem.getCollectionId();
                    item.collectionTitle = playItem.getCollectionTitle();
                }
                // Order 0 walks the items backwards. Example: items numbered 1,2,3 with episode 2
                // give [item 3, playItem, item 1] and start position 1.
                if (collection.getOrder() == 0) {
                    for (int i = items.size() - 1; i >= 0; i--) {
                        WebVideoItem item = items.get(i);
                        if (item.number == playItem.getEpisode()) {
                            playList.add(playItem);
                            playItem.setWebVideoItem(item);
                            added = true;
                        } else {
                            WebVideoPlayItem item1 = new WebVideoPlayItem(item);
                            item1.partner = playItem.partner;
                            playList.add(item1);
                        }
                    }
                } else {
                    // Any other order keeps the stored order and skips null entries.
                    for (WebVideoItem item : items) {
                        if (item == null) continue;
                        if (item.number == playItem.getEpisode()) {
                            playList.add(playItem);
                            playItem.setWebVideoItem(item);
                            added = true;
                        } else {
                            WebVideoPlayItem item1 = new WebVideoPlayItem(item);
                            item1.partner = playItem.partner;
                            playList.add(item1);
                        }
                    }
                }
                // this.playItem names the field, since the parameter hides it; both are the same
                // object when called from playParsedSource.
                this.playItem.needRequestEpisodeList = false;
            }
            // No matching episode, or no collection: playItem goes first, so the start position is
            // 0.
            if (!added) {
                playList.add(0, playItem);
            }
            playList.setStartPos(playList.indexOf(playItem));
            // With no PlayerActivity instance this activity finishes before the notification; with
            // one it stays open.
            if (PlayerActivity.getInstance() == null) {
                finish();
            }
            // Observers registered under "notify_playactivity_begin" receive the finished list
            // with its start position set.
            ObserverManager.getInstance().notify("notify_playactivity_begin", null, playList);
        }
    }

    /**
     * Source lists arriving after destruction are dropped; otherwise they go through
     * updateParserView, which also starts parsing.
     */
    @Override
    public void urlParserRequestComplete(ArrayList<UrlParserItem> urlItems,
                                         ArrayList<WebVideoSource> webVideoSources) {
        if (isActivityDestroyed()) return;
        updateParserView(urlItems, webVideoSources);
    }

    /**
     * Only UrlParserItem sources with a live layout are handled; during a retry the results are
     * buffered with success true, otherwise they go straight to the layout.
     */
    @Override
    public void urlParserSuccess(
            WebVideoUrlParserManager.IUrlParserManagerSource urlParserManagerSource,
            final IParseSource parserSource, List<IParseResult> parseResults) {
        if (parserLayout != null && parserSource != null && parserSource instanceof UrlParserItem) {
            if (collectingResults && pendingResults != null) {
                UrlParserItemParseResult result = new UrlParserItemParseResult((UrlParserItem) parserSource, parseResults, true);
                pendingResults.add(result);
            } else {
                parserLayout.startParse(parserSource, parseResults, urlParserManager, this);
            }

        }
    }

    /**
     * Same routing as urlParserSuccess, buffering a null result with success false.
     */
    @Override
    public void urlParserFailed(
            WebVideoUrlParserManager.IUrlParserManagerSource urlParserManagerSource,
            final IParseSource parserSource) {
        if (parserLayout != null && parserSource != null && parserSource instanceof UrlParserItem) {
            if (collectingResults && pendingResults != null) {
                UrlParserItemParseResult result = new UrlParserItemParseResult((UrlParserItem) parserSource, null, false);
                pendingResults.add(result);
            } else {
                parserLayout.parseSource(parserSource);
            }
        }
    }

    /**
     * Always true.
     */
    @Override
    public boolean needParserAll() {
        return true;
    }

    /**
     * Posted so it runs after queued parse updates. When nothing has played and the layout is not
     * WebVideoParserLayoutNormal, the layout is marked finished, pending auto play is cancelled
     * and the runnable runs at once, so an already selected successful source plays right away.
     */
    @Override
    public void urlParserComplete(
            final WebVideoUrlParserManager.IUrlParserManagerSource urlParserManagerSource) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (parserLayout != null && !playStarted) {
                        if (parserLayout instanceof WebVideoParserLayoutNormal) {

                        } else {
                            parserLayout.markFinished();
                            scheduleAutoPlay(false, false);
                            autoPlayRunnable.run();
                        }
                    }
                }
            });
        }
    }

    /**
     * The stat hook can consume the key by returning Boolean true.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", event.getAction());
        params.put("keyCode", event.getKeyCode());
        TvAppContext.getInstance();
        Object result = TvAppContext
                .sendStatEventWithMap(this, "keyEvent", "webVideoUrlParser", params);
        if (result != null && result instanceof Boolean && (Boolean) result) {
            return true;
        }


        // While sources are selectable, key down cancels auto play and key up re-arms it for 2000
        // ms, so holding navigation keys delays play until 2 s after the last release.
        if (handler != null) {
            if (parserLayout != null && parserLayout.isSourceSelectable()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    handler.removeCallbacks(autoPlayRunnable);
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    handler.postDelayed(autoPlayRunnable, hideDelayMillis);
                }
            }
        }

        // The layout gets the key before the default dispatch.
        if (parserLayout != null && parserLayout.onKeyEvent(event))
            return true;

        return super.dispatchKeyEvent(event);
    }

    /**
     * Ignored while the layout reports auto parse. Otherwise the fields are nulled and the manager
     * stopped here, so the releaseResources call from onDestroy finds nothing left to release.
     */
    @Override
    public void onBackPressed() {
        if (parserLayout == null || !parserLayout.isAutoParse()) {
            collectingResults = false;
            parserContainer = null;
            parserLayout = null;
            if (urlParserManager != null) {
                urlParserManager.destoryUrlParserManager();
                urlParserManager.cancelParsing();
                urlParserManager = null;
            }
            super.onBackPressed();
        }
    }

    /**
     * The menu key returns whatever hasMoreSources reports while a layout exists; other keys use
     * the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && parserLayout != null)
            return parserLayout.hasMoreSources();
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Each touch event, move events included, restarts the 2000 ms auto play delay while sources
     * are selectable.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        TvAppContext.getInstance();
        TvAppContext.sendStatEvent(this, "touchEvent", "webVideoUrlParser", new String[]{"ev"}, new Object[]{ev});

        if (handler != null) {
            if (parserLayout != null && parserLayout.isSourceSelectable()) {
                handler.removeCallbacks(autoPlayRunnable);
                handler.postDelayed(autoPlayRunnable, hideDelayMillis);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The focused view's index comes from its SelectedViewLayout tag, or 0 without a tag.
     */
    @Override
    public final void onSourceFocusChanged(boolean gainFocus, WebVideoUrlParserView view, boolean fromTouch) {
        if (gainFocus && view != null) {
            Integer index = (Integer) view.getTag(R.id.SelectedViewLayout);
            if (parserLayout != null) {
                parserLayout.setCurrentIndex(index != null ? index : 0);
            }
            // Focus gained by touch in touch mode plays the focused source after only 500 ms.
            if (view.isInTouchMode() && fromTouch && handler != null) {
                handler.removeCallbacks(autoPlayRunnable);
                handler.postDelayed(autoPlayRunnable, 500);
            }
        }
    }

    /**
     * Always cancels first; it re-posts only when onFocus is set, after 2000 ms with focusChange
     * and at once without. So (false, false) only cancels.
     */
    @Override
    public final void scheduleAutoPlay(boolean onFocus, boolean focusChange) {
        if (handler != null) {
            handler.removeCallbacks(autoPlayRunnable);
            if (onFocus)
                handler.postDelayed(autoPlayRunnable, focusChange ? hideDelayMillis : 0L);
        }
    }

    /**
     * Adds the source to playItem and tags it with context info: stream type "vod" plus the video,
     * collection, episode and source ids and the site name.
     */
    @Override
    public final void addParserSource(WebVideoSource source) {
        if (source != null && playItem != null) {
            playItem.addSource(source);

            source.putContextInfo("st", "vod");
            source.putContextInfo("vid", playItem.getWebVideoId());
            source.putContextInfo("cid", playItem.getCollectionId());
            source.putContextInfo("eid", playItem.getEpisodeId());
            source.putContextInfo("mid", source.getId());
            source.putContextInfo("site", source.getSiteName());

        }
    }

    /**
     * Needs both the handler and the container. It tears down the current layout, keeps its
     * sources, builds a type 1 layout and buffers parse results until the posted runnable has
     * shown the kept sources.
     */
    @Override
    public final void retryParsing() {
        if (handler != null && parserContainer != null) {
            handler.removeCallbacks(autoPlayRunnable);
            scheduleAutoPlay(false, false);

            parserContainer.removeAllViews();

            // Sources are read after reset and before the old layout is dropped, so the new layout
            // can show the same list.
            ArrayList<WebVideoSource> savedSources = null;
            if (parserLayout != null) {
                parserLayout.reset();
                savedSources = parserLayout.getSources();
            }

            // The buffer is created before the flag is set, since both the success and failed
            // callbacks check the two together.
            pendingResults = new LockArrayList<UrlParserItemParseResult>();
            collectingResults = true;

            createParserLayout(1);
            if (parserLayout != null) {
                String videoTitle = playItem == null ? "" : Utility.checkNullString(playItem.title);
                parserLayout.setMessage(videoTitle);
            }

            if (parserContainer != null) {
                final ArrayList<WebVideoSource> finalSavedSources = savedSources;
                // Posted to the container so it runs after the new layout has been added.
                parserContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (parserLayout != null && finalSavedSources != null && finalSavedSources.size() > 0) {
                            parserLayout.showSources(null, finalSavedSources, WebVideoUrlParserActivity.this);
                        }
                        scheduleAutoPlay(true, true);

                        // The flag is cleared before draining, so results that arrive from now on
                        // go straight to the layout instead of into the buffer.
                        collectingResults = false;
                        // Buffered results are replayed in arrival order, successes through
                        // startParse and failures through parseSource.
                        if (parserLayout != null && pendingResults != null && pendingResults.size() > 0) {
                            for (UrlParserItemParseResult pendingResult : pendingResults) {
                                if (parserLayout != null && pendingResult != null) {
                                    if (pendingResult.success) {
                                        parserLayout.startParse(pendingResult.parserItem, pendingResult.result, urlParserManager,
                                                WebVideoUrlParserActivity.this);
                                    } else {
                                        parserLayout.parseSource(pendingResult.parserItem);
                                    }
                                }
                            }
                        }
                        // The buffer is dropped after the replay, so the next retry starts with a
                        // fresh one.
                        if (pendingResults != null) {
                            pendingResults.clear();
                            pendingResults = null;
                        }
                    }
                });
            }
        }
    }
}
