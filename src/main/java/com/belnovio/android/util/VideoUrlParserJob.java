/*
 * Resolves a web page URL into a video URL, title and elapsed time. It loads the page in an
 * off-screen WebView whose client and injected script object report back through the delegate
 * methods here, and can also ask a parser plugin. Each report calls checkCompleted, which
 * schedules completed once the needed results are in. completed tears the job down, fires the
 * callback a single time and caches successful results. A timeout, or a 5 s quiet period after the
 * page finishes, forces completion. All timers run on the main handler, and the static cache is
 * shared by every job.
 */
package com.belnovio.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.common.BrowserLocaljsObject;
import com.belnovio.android.common.BrowserWebClient;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseResult;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.plugin.IVideoParserCallback;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.plugin.PluginFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoUrlParserJob implements
		BrowserLocaljsObject.BrowserLocaljsObjectDelegate,
		BrowserWebClient.BrowserWebClientDelegate {
	
	private Context _context = null;
	private WebView _webView = null;
	private String _currentWebUrl = null;
	/**
	 * Main-thread handler for the timeout and quiet-period runnables; destory sets it to null,
	 * after which nothing more is posted.
	 */
	private Handler _delayDestoryHandler = null;
	private Runnable _destoryCallback = null;
	private Runnable _timeoutCallback = null;
	private CompletionCallback _callback = null;
	
	public final static int TIMEOUT_DEFAULT = 30000;
	private int _timeout;
	private boolean _isCompleted = false;
	private long _startTime = 0;
	public interface CompletionCallback
	{
		void OnCompleted(String pageUrl, String title, String url, String duration);	
	}
	private final String TAG_LOG = "VideoUrlParser";
	
	/**
	 * Keyed by page URL and holding title, url and duration. It is filled only when a video URL
	 * was found and is emptied only by clearCache.
	 */
	private static Map<String, Map<String, String>> _cache = new HashMap<String, Map<String, String>>();
	public static void clearCache()
	{
		_cache.clear();
	}
	
	public VideoUrlParserJob(Context context, String currentWebUrl, CompletionCallback callback)
	{
		_context = context;
		_currentWebUrl = currentWebUrl;
		_callback = callback;
		_delayDestoryHandler = Utility.getMainHandler();
		// Marks the WebView side as done, letting checkCompleted finish without a title or video
		// URL.
		_destoryCallback = new Runnable() {
			@Override
			public final void run() {
				_isWebViewCompleted = true;
				checkCompleted();
			}
		};
		// Completes with whatever has been gathered when the timeout expires.
		_timeoutCallback = new Runnable() {
			@Override
			public final void run() {
				completed();
			}
		};
	}
	
	public void run() {
		run(TIMEOUT_DEFAULT);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void run(int timeout) {
		_startTime = System.currentTimeMillis();
		Utility.LogD(TAG_LOG, "cache:" + _cache.size());
		// On a cache hit the cached duration is reported again and no WebView is created.
		if (_cache.containsKey(_currentWebUrl))
		{
			destory();
			Map<String, String> map = _cache.get(_currentWebUrl);
			if (null != _callback) {
				_callback.OnCompleted(_currentWebUrl, map.get("title"), map.get("url"), map.get("duration"));
			}
			_isCompleted = true;
			return;
		}
		_timeout = timeout;
		if( _timeout <= 0)
			_timeout = TIMEOUT_DEFAULT;
		// Drops timers from any earlier run of this job before posting a new timeout.
		_delayDestoryHandler.removeCallbacks(_destoryCallback);
		_delayDestoryHandler.removeCallbacks(_timeoutCallback);
		_delayDestoryHandler.postDelayed(_timeoutCallback, _timeout);
		_webView = new WebView(_context);
		_webView.getSettings().setJavaScriptEnabled(true);
		final BrowserWebClient webViewClient = new BrowserWebClient( this);
		final BrowserLocaljsObject jsObject = new BrowserLocaljsObject(this);
		// The script object and web client both receive this job as their delegate, which is how
		// getTitle, getVideoSrc and the page events arrive.
		_webView.addJavascriptInterface(jsObject, "local_obj");
		_webView.setWebViewClient(webViewClient);
		String ua = BaseSetting.getUserAgent();
		_webView.getSettings().setUserAgentString(ua);
		_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		_webView.getSettings().setSupportZoom(true);
		_webView.getSettings().setBuiltInZoomControls(true);
		_webView.loadUrl(_currentWebUrl);
	}
	
	private String _videoSrcFromPlugin = null;
	/**
	 * True by default so that runs without the plugin wait only on the WebView.
	 */
	private boolean _isPluginCompleted = true;
	private boolean _isWebViewCompleted = false;
	public void run(boolean usePlugin)
	{
		run(usePlugin, TIMEOUT_DEFAULT);
	}
	
	public void run(boolean usePlugin, int timeout)
	{
		run(timeout);
		if (usePlugin)
		{
			// Set after run(timeout) so checkCompleted holds off until the plugin answers.
			_isPluginCompleted = false;
			PluginFactory.single().getParserPlugin().asyncParse2(new IParseSource(){

				@Override
				public String getParseSource() {
					return _currentWebUrl;
				}

				@Override
				public VideoDefinition getParseResolution() {
					return VideoDefinition.VideoDefinition_None;
				}
				
			}, new IVideoParserCallback(){

				@Override
				public void parseFailed(IParseSource source, ParserException e) {
					_isPluginCompleted = true;
					checkCompleted();	
				}

				@Override
				public void parseSuccess(IParseSource source, IParseResult source2, boolean success) {
					
				}

				@Override
				public void parseSuccess2(IParseSource source, List<IParseResult> results, boolean success) {
					// With a null source the flag stays false, so only the timeout can complete
					// the job.
					if (source != null)
					{
						String url = null;
						if (results != null && results.size() > 0)
						{
							// prefer HD; otherwise the closest definition to HD
							int defValue = VideoDefinition.VideoDefinition_HD.ordinal();
							IParseResult result = null;
							// Example with the HD ordinal at 2 and result ordinals 0, 3, 1: 0 is
							// taken first, 3 is skipped, and 1 replaces 0 because it is below 2
							// and above 0.
							for (IParseResult cResult : results) {
								if (cResult.getDefine().ordinal() == defValue)
								{
									result = cResult;
									break;
								}
								if (result == null)
								{
									result = cResult;
									continue;
								}
								if (((cResult.getDefine().ordinal() < defValue && cResult.getDefine().ordinal() > result.getDefine().ordinal())
									|| (result.getDefine().ordinal() > defValue && cResult.getDefine().ordinal() < result.getDefine().ordinal())))
									result = cResult;
							}
							Utility.LogD(TAG_LOG, "url = " + result.getVideoUrl());
							url = result.getVideoUrl();
						}
						// An empty list leaves this null, so the WebView's URL is kept.
						_videoSrcFromPlugin = url;
						_isPluginCompleted = true;
						checkCompleted();
					}
					
				}
				
			}, true);
		}
	}
	
	/**
	 * Safe to call repeatedly; each step checks for null first.
	 */
	public void destory() {
		if (_webView != null) {
			_webView.stopLoading();
			_webView.destroy();
			_webView = null;
		}
		if (_delayDestoryHandler != null)
		{
			_delayDestoryHandler.removeCallbacks(_destoryCallback);
			_delayDestoryHandler.removeCallbacks(_timeoutCallback);
			_delayDestoryHandler = null;
		}
		_context = null;
		Utility.LogD(TAG_LOG, "destory");
	}
	
	public void completed()
	{
		destory();
		if (!_isCompleted)
		{
			if (_callback != null) {
				// Milliseconds since run started.
				String duration = String.valueOf(System.currentTimeMillis() - _startTime);
				if (!Utility.stringIsEmpty(_videoSrc)) {
					Map<String, String> item = new HashMap<String, String>();
					item.put("title", _title);
					item.put("url", _videoSrc);
					item.put("duration", duration);
					_cache.put(_currentWebUrl, item);
				}
				AnalyticsHelper.onParserCompleted(_videoSrc, _currentWebUrl, 0, duration);
				_callback.OnCompleted(_currentWebUrl, _title, _videoSrc, duration);
				_isCompleted = true;
			}
		}
	}
	
	private String _title = null;
	private String _videoSrc = null;
	
	private void checkCompleted()
	{
		// Proceeds only after the plugin is done and before completion. A plugin URL overrides one
		// found by the page. It finishes when both URL and title are known or the quiet period has
		// passed; posting to the front of the main queue runs completed on the main thread.
		if (_isPluginCompleted && _callback != null && !_isCompleted)
		{
			if (!Utility.stringIsEmpty(_videoSrcFromPlugin)) {
				_videoSrc = _videoSrcFromPlugin;
			}
			if (((!Utility.stringIsEmpty(_videoSrc) && !Utility.stringIsEmpty(_title))) || _isWebViewCompleted) {
				if (_delayDestoryHandler != null)
					_delayDestoryHandler.postAtFrontOfQueue(new Runnable() {
						@Override
						public void run() {
							completed();
						}
					});
			}
		}
	}
	
	
	@Override
	public void getTitle(String title) {
		_title = title;
		Utility.LogD(TAG_LOG, "getTitle: " + title);
		checkCompleted();
	}

	@Override
	public void addHistoryClicked() {
		
	}

	@Override
	public void getVideoSrc(String url) {
		_videoSrc = url;
		Utility.LogD(TAG_LOG, "getVideoSrc: " + url);
		checkCompleted();
	}

	@Override
	public void handleMoliVideoUrl(String url, String count, String curItem) {
		
	}

	@Override
	public void onPageStarted(String url) {
		Utility.LogD(TAG_LOG, "onPageStarted: " + url);
		// A new page load, such as a redirect, cancels the pending quiet-period timer.
		if (_delayDestoryHandler != null)
			_delayDestoryHandler.removeCallbacks(_destoryCallback);
	}

	@Override
	public void onPageFinished(String url) {
		Utility.LogD(TAG_LOG, "onPageFinished: " + url);
		// Gives page scripts 5 s after load to report before the WebView side counts as done.
		if (_delayDestoryHandler != null)
			_delayDestoryHandler.postDelayed(_destoryCallback, 5000);
	}

	@Override
	public void showNetworkInfo() {
		
	}

	@Override
	public void play(String url, String title, String playUrl) {
		
	}
}
