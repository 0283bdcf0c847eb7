/*
 * Shows one page item's site icon, site name and page URL while its web video sources are parsed,
 * then picks a playable source for automatic play. onFinishInflate looks up the header views, and
 * showSources fills them from the first item and collects that item's sources into the shared
 * sources list. startParse matches parse results to those sources, marking each Success or Failed
 * and reporting successes to the callback. In the mutable case it also creates new sources from
 * unmatched results. A posted task then chooses selectedSource from the successful sources.
 * parseSource is the exit path when nothing could be parsed: it logs the cause, closes the
 * Activity and shows a toast.
 */
package com.jalronor.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.model.LockArrayList;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseResult;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.VideoParserPluginManager;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.AppHelper;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.WebVideoSource;
import com.jalronor.android.model.WebVideoSource.WebVideoSourceStatus;
import com.jalronor.android.model.WebVideoSourceOrder;
import com.jalronor.android.model.WebVideoUrlParserManager;

import java.util.ArrayList;
import java.util.List;

public class WebVideoParserLayoutSingle extends WebVideoParserLayout {
    private ImageView loadingView;
    private ImageView siteIconView;
    private TextView loadingTitleView;
    private TextView pageUrlView;
    /**
     * Stays null until the posted task at the end of startParse or a call to reset chooses a
     * source.
     */
    private WebVideoSource selectedSource = null;
    /**
     * Filled by showSources appends and by the sorted inserts that startParse posts. getSources
     * hands out copies, never this list.
     */
    LockArrayList<WebVideoSource> sources = new LockArrayList<WebVideoSource>();

    public WebVideoParserLayoutSingle(Context context) {
        super(context);
    }

    public WebVideoParserLayoutSingle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebVideoParserLayoutSingle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the views are not looked up, so they stay null; every later use
        // checks for null.
        if (!isInEditMode()) {
            loadingView = (ImageView) this.findViewById(R.id.parserLoading);
            siteIconView = (ImageView) this.findViewById(R.id.siteIcon);
            loadingTitleView = (TextView) this.findViewById(R.id.parserLoadingTitle);
            pageUrlView = (TextView) this.findViewById(R.id.webvideourlparser_pageurl);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadingView != null) {
            // A linear interpolator with infinite repeats keeps the loading animation looping at a
            // steady pace until the view is detached.
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                                                               R.animator.popup_loading);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            loadingView.startAnimation(animation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loadingView != null) {
            loadingView.clearAnimation();
            // With the view nulled, a later onAttachedToWindow finds loadingView null and starts
            // no animation.
            loadingView = null;
        }
        loadingTitleView = null;
    }
    
    /**
     * Always answers true, and asks the callback to retry parsing as a side effect of being asked.
     */
    @Override
    public final boolean hasNextStep()
    {
        if (callback != null) {
            callback.retryParsing();
        }
        return true;
    }
    
    @Override
	public final WebVideoSource getSelectedSource()
	{
	    return selectedSource;
	}
    
	@Override
	public final void showSources(ArrayList<UrlParserItem> pagSourceItems, ArrayList<WebVideoSource> webvideoSources, WebVideoUrlParserView.UrlParserListener listener) {
		// Without items nothing is shown or collected; only the first item feeds the header views.
		if (pagSourceItems == null || pagSourceItems.size() == 0)
			return ;
		final UrlParserItem item = pagSourceItems.get(0);
		if (sources != null)
		{
			// When no sources are passed in, they are gathered from all page items instead.
			if (webvideoSources == null || webvideoSources.size() == 0) {
				webvideoSources = UrlParserItem.getallWebVideoSourceItems(pagSourceItems);
			}
			// Each call appends; nothing here clears the list first.
			if (webvideoSources != null && webvideoSources.size() > 0)
				sources.addAll(webvideoSources);
		}
		if (siteIconView != null) {
			siteIconView.setImageResource(item.getSourceSiteImgId());
		}
		if (loadingTitleView != null) {
			loadingTitleView.setText(getContext().getString(R.string.format_parsesingle_text, Utility.checkNullString(item.getSiteName())));
		}
    	if (pageUrlView != null)
    		pageUrlView.setText(item.getPageUrl());
	}

    @Override
    public final void startParse(IParseSource parseSource, List<IParseResult> parseResultsList, final WebVideoUrlParserManager manager, final WebVideoUrlParserView.UrlParserListener listener) {
        // Assumes the parse source is a UrlParserItem; any other type throws ClassCastException.
        UrlParserItem item = (UrlParserItem) parseSource;
        ArrayList<WebVideoSource> webVideoSources = item.getWebVideoSourceItems();
        // The mutable path consumes matched results and turns each leftover result into a new
        // source. The other path only updates existing sources.
        if (item.isChildSourceCanMutable()) {
            if (webVideoSources != null && webVideoSources.size() > 0) {
                for (WebVideoSource playSource : webVideoSources) {
                    if (manager != null) {
                        if (playSource != null) {
                            // A negative vd marks the source Failed without looking up a result.
                            if (playSource.vd < 0) {
                                playSource.setParserStatus(WebVideoSource.WebVideoSourceStatus.Failed);
                                continue;
                            }
                            IParseResult parseResult = manager.getIParseResult(parseResultsList, playSource);
                            if (parseResult == null) {
                                playSource.setParserStatus(WebVideoSource.WebVideoSourceStatus.Failed);
                                continue;
                            }
                            applyParseResult(playSource, parseResult);
                            // Removing the consumed result leaves only unmatched results for the
                            // loop below.
                            if (parseResultsList != null)
                                parseResultsList.remove(parseResult);
                        }
                    }
                    else
                        break;
                }
            }
            if (parseResultsList != null && parseResultsList.size() > 0) {
                for (IParseResult parseResult : parseResultsList) {
                    if (parseResult != null && item != null) {
                        final WebVideoSource source = new WebVideoSource(item, 0);
                        source.setData(parseResult);
                        // The new source's sort id comes from its vd, and the posted insert uses
                        // the same value to find its position.
                        final int sortIdByVd = source.getSortIdByVd();
                        source.setSortId(sortIdByVd);
                        // The list insert is posted to the UI thread, but applyParseResult runs at
                        // once. The callback therefore hears of the source before it is in
                        // sources.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (sources != null) {
                                    int index = findInsertIndex(sortIdByVd);
                                    sources.add(index, source);
                                }
                            }
                        });
                        applyParseResult(source, parseResult);
                    }
                }
            }
        }
        else {
            if (webVideoSources != null && webVideoSources.size() > 0) {
                for (WebVideoSource playSource : webVideoSources) {
                    if (manager != null) {
                        if (playSource != null) {
                            IParseResult parseResult = manager.getIParseResult(parseResultsList, playSource);
                            if (parseResult == null) {
                                playSource.setParserStatus(WebVideoSource.WebVideoSourceStatus.Failed);
                                continue;
                            }
                            applyParseResult(playSource, parseResult);
                        }
                    }
                    else
                        break;
                }
            }
        }
        // Posted after any insert tasks, so the queue runs those first and the selection sees the
        // new sources. Nothing is done once finished is set.
        post(new Runnable() {
            @Override
            public void run() {
                if (!finished && sources != null) {
                    if (callback != null) {
                        ArrayList<PlaySource> workedSources = new ArrayList<PlaySource>();
                        try {
                            for (WebVideoSource source:sources) {
                                // Only sources with status Success are candidates; any other
                                // status is skipped.
                                if (source != null && source.getParserStatus() != WebVideoSourceStatus.Failed) {
                                    WebVideoSourceStatus status = source.getParserStatus();
                                    if (status == WebVideoSourceStatus.Success) {
                                        workedSources.add(source);
                                    }
                                }
                            }
                        }
                        catch (Exception e) {}
                        selectedSource = (WebVideoSource) WebVideoSourceOrder.getPlaySource(workedSources, null, 0);
                        if (callback != null) {
                            callback.scheduleAutoPlay(true, false);
                        }
                    }
                }
            }});
    }

    @Override
    public final void parseSource(IParseSource source) {
        final Context context = getContext();
        // Acts only when the view is hosted by an Activity; otherwise the call does nothing.
        if (context != null && context instanceof Activity) {
            VideoParserPluginManager parser = PluginFactory.single().getParserPlugin();
            // Analytics label: "plugin_error" when there is no parser plugin or it has no parser,
            // "network_error" when checkRealNetwork is false, otherwise "parse_error".
            AnalyticsHelper.onEvent(context, "ParseNoSource", parser != null ? (parser.getParser() == null ? "plugin_error" : (!Utility.checkRealNetwork() ? "network_error" : "parse_error")) : "plugin_error");
            ((Activity) context).finish();
            // The network is checked again to choose between the all-failed tip and the
            // connection-error message.
            AppHelper.showToast(Utility.checkRealNetwork() ? R.string.webvideourlparser_allerror_tip : R.string.network_connecterror);
        }
    }

    /**
     * Loading state is not shown by this layout; the spinner runs for as long as the view is
     * attached.
     */
    @Override
    public final void setLoading(boolean isLoading) {
    }

    @Override
	public final ArrayList<WebVideoSource> getSources()
	{
	    // Returns a copy so callers cannot change the shared list, and null rather than an empty
	    // list when there are no sources.
	    return sources != null && sources.size() > 0? new ArrayList<WebVideoSource>(sources) : null;
	}
	
	private void applyParseResult(WebVideoSource playSource, IParseResult parseResult)
	{
	    if (playSource == null || parseResult == null)
            return;
	    playSource.setData(parseResult);
        playSource.setParserStatus(WebVideoSource.WebVideoSourceStatus.Success);
        // The title is the site name plus a definition label. The label is indexed by the ordinal
        // of the merged VideoDefinition, so the string array needs an entry for every ordinal.
        playSource.title = playSource.getSiteName() + getResources().getStringArray(R.array.videodefinition)[VideoDefinition.merge(playSource.getParseResolution()).ordinal()];
        if (callback != null) {
            // The callback is told of each source as soon as it succeeds, one call per source.
            callback.addParserSource(playSource);
        }
    }
	
	// Finds the position at which a source with the given sort id is inserted,
	// keeping the sources ordered by descending sort id.
	final int findInsertIndex(int sortValue)
    {
        int size;
        try {
            // Empty list: insert at the front.
            if (sources == null || sources.size() <= 0)
                return 0;
            size = sources.size();
        }
        catch (Exception e) {
            return 0;
        }
        int insertIndex = 0;
        // Example: sort ids [5,3,1] and sortValue 3. At i=0, 5 > 3 sets insertIndex to 1. At i=1,
        // 3 <= 3 returns 1, so an equal value goes before the existing one. A sortValue of 0
        // passes every entry and returns 3, the end.
        for (int i=0; i < size; i++) {
            WebVideoSource source;
            try {
                source = sources.get(i);
            }
            catch (Exception e) {
                // If reading an entry fails, the position found so far is used.
                return insertIndex;
            }
            // Null entries are passed over without moving insertIndex.
            if (source != null) {
                try {
                    int value = source.getSortId();
                    if (value <= sortValue) {
                        return i;
                    }
                    else {
                        // With a single larger entry this returns 1, the same result insertIndex
                        // would give.
                        if (i == 0 && size == 1)
                            return 1;
                        else
                            insertIndex = i + 1;
                    }
                }
                catch (Exception e) {
                    // If reading a sort id fails, the new source goes in at that entry's position.
                    return i;
                }
            }
        }
        return insertIndex;
    }

    /**
     * Nothing is held that needs releasing here.
     */
    @Override
    public final void release() {
    }

    /**
     * Clicks are ignored by this layout.
     */
    @Override
    public final void onItemClick(View view) {
    }

	@Override
	public final void reset()
	{
        // Repeats the selection from the end of startParse without the finished or callback
        // checks, and does not schedule auto play.
        ArrayList<PlaySource> workedSources = new ArrayList<PlaySource>();
        try {
            for (WebVideoSource source:sources) {
                if (source != null && source.getParserStatus() != WebVideoSourceStatus.Failed) {
                    WebVideoSourceStatus status = source.getParserStatus();
                    if (status == WebVideoSourceStatus.Success) {
                        workedSources.add(source);
                    }
                }
            }
        }
        catch (Exception e) {}
        selectedSource = (WebVideoSource) WebVideoSourceOrder.getPlaySource(workedSources, null, 0);
	}
}
