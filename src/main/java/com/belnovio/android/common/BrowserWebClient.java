package com.belnovio.android.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnovio.android.util.QueryStringParser;
import com.belnovio.android.util.Utility;

import java.net.URL;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class BrowserWebClient extends WebViewClient {
	private BrowserWebClientDelegate _delegate;
	private static final String _disableAutoPlayVideoJs = 
			"function(){" + 
			 	"if(document.getElementsByTagName('video').length > 0 ){" +
			 		"var v = document.getElementsByTagName('video')[0];" +
				 	"v.removeAttribute('autoplay');" +
				 	"v.muted = true;" +
				 	"v.volume = 0;" +
				 	"v.pause();" +
			 	"}" +
		 	"}";
	/**
	 * The Timer thread posts the WebView here, so loadUrl runs on this handler's looper thread
	 * rather than on the timer thread.
	 */
	static Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WebView view = (WebView)msg.obj;
			try {
				// The one-second interval keeps removing autoplay, muting and pausing the first
				// video element, so a video that starts later is still silenced.
				view.loadUrl("javascript:" +
						 	"var _muteVideoTimer = window.setInterval(" +
						 		_disableAutoPlayVideoJs +
					 		",1000);");
			} catch (Exception e) {
			}
			super.handleMessage(msg);
		}
	};
	private boolean _urlLoadingExecuted = false;
	public BrowserWebClient(BrowserWebClientDelegate webViewClient)
	{
		_delegate = webViewClient;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		boolean result = false;
		if(Utility.checkRealNetwork())
		{
			if (url.startsWith("moli://")) {
				try
				{
					// Swapping the scheme lets java.net.URL parse it. Only hosts containing
					// download are acted on, reading videoUrl, title and pageUrl, with pageUrl
					// falling back to the current page.
					String moliUrl = url.replace("moli://", "http://");
					URL urlObj = new URL(moliUrl);
					if(urlObj.getHost().contains("download"))
					{
						Map<String, String> query=QueryStringParser.parseQuery(urlObj, "UTF-8"); 
						String videoUrl = query.get("videoUrl");
						String videoTitle = query.get("title");
						String playUrl = query.get("pageUrl");
						if(playUrl==null || playUrl.length()==0)
							playUrl = webView.getUrl();
						if(_delegate != null)
							_delegate.handleMoliVideoUrl(videoTitle, videoUrl, playUrl);
					}
				}
				catch(Exception ex)
				{
					
				}
				result = true;
			}
		}
		else
		{
			if(_delegate != null)
				_delegate.showNetworkInfo();
			result = true;
		}
		// Set on every call, including blocked and pass-through ones, until reset clears it.
		_urlLoadingExecuted = true;
		return result;
	}

	//在WebView加载页面之前被调用，可以用来加载JS
	@Override
	public void onPageStarted(final WebView view, String url, Bitmap favicon) {
		Utility.LogD("WebView", "onPageStarted");
		super.onPageStarted(view, url, favicon);
		_delegate.onPageStarted(url);

		TimerTask task = new TimerTask() {

	        @Override
	        public void run() {
	       		// 需要做的事:发送消息  
	    		Message message = new Message();  
	    		message.obj = view;
	    		delayHandler.sendMessage(message);  	        }
	    };
		// Each page start creates a new Timer that fires once after 1000 ms.
		Timer timer = new Timer();
		timer.schedule(task, 1000);
	}

	//在WebView加载页面结束时被调用，可以用来加载JS
	@Override
	public void onPageFinished(WebView view, String url) {
		Utility.LogD("WebView", "onPageFinished ");
		if(isVideoSite(url))
		{
    	   	// These loads run in order; the last one appends a script whose src comes from
    	   	// BaseSetting.getMoliVideoWebJS and changes on every call.
    	   	view.loadUrl("javascript:window.local_obj.htmlLength(document.body.innerHTML.length);");
    	   	view.loadUrl("javascript:window.local_obj.getReferrer(document.referrer);");
    		view.loadUrl("javascript:window.local_obj.getTitle(document.title);");
    		view.loadUrl("javascript:var s=document.createElement('script');" +
    				"s.src='"+BaseSetting.getMoliVideoWebJS()+"';" +
    				"document.body.appendChild(s);");
		}
		super.onPageFinished(view, url);
		_delegate.onPageFinished(url);
	}
	
	final boolean isVideoSite(String url)
	{
		return true;
	}
	
	public static interface BrowserWebClientDelegate
	{
		void handleMoliVideoUrl(String title, String url, String playUrl);
		void onPageStarted(String url);
		void onPageFinished(String url);
		void showNetworkInfo();
	}

	public void reset()
	{
		_urlLoadingExecuted = false;
	}
	
	public boolean getIsUrlLoadingExecuted()
	{
		return _urlLoadingExecuted;
	}
}
