/*
 * Receives values that page JavaScript pushes through calls named like the window.local_obj calls
 * BrowserWebClient injects. It keeps title, video source, referrer and page length in public
 * fields, and forwards title, video source, history clicks and play requests to a delegate when
 * one was given.
 */
package com.belnovio.android.common;

import com.belnovio.android.util.Utility;

public final class BrowserLocaljsObject {
	private BrowserLocaljsObjectDelegate _delegate = null;
	public String VideoTitle;
	public String VideoSrc;
	public String Referrer;
	public int HtmlLength;
	public BrowserLocaljsObject(BrowserLocaljsObjectDelegate delegate) {
		_delegate = delegate;
	}

	public final void showSource(String html) {
		Utility.LogD("HTML", html);
		// Logs the text from the first <video up to the next video>; a tag at position 0 is
		// skipped because the check needs index > 0.
		int index = html.indexOf("<video");
		if (index > 0) {
			String videoHtml = html.substring(index);
			index = videoHtml.indexOf("video>");
			if (index > 0) {
				Utility.LogD("VIDEO",videoHtml.substring(0, index));
			}
		}
	}
	
	public final void htmlLength(int htmlLen) {
		HtmlLength = htmlLen;
	}
	
	public final void getTitle(String title) {
		Utility.LogD("JsObjct", "title = " + title);
		// The title is stored and forwarded even when empty, unlike the video source.
		VideoTitle = title;
		if(_delegate != null)
			_delegate.getTitle(title);
	}

	public final void getVideoSrc(String videoSrc) {
		Utility.LogD("JsObjct", "videoSrc = " + videoSrc);
		// An empty source is ignored, so an earlier VideoSrc stays and the delegate is not called.
		if(!Utility.stringIsEmpty(videoSrc))
		{
			VideoSrc = videoSrc;
			if(_delegate != null)
				_delegate.getVideoSrc(videoSrc);
		}
	}

	public final void getReferrer(String referrer) {
		Utility.LogD("JsObjct", "referrer = " + referrer);
		Referrer = referrer;
	}

	public final void addHistoryClicked() {
		Utility.LogD("JsObjct", "addHistoryClicked");
		if(_delegate != null)
			_delegate.addHistoryClicked();
	}
	
	public final void play(String url, String title, String playUrl) {
		if(_delegate != null)
			_delegate.play(url, title, playUrl);
	}
	
	public final void test(String testString) {
		Utility.LogD("JsObjct", "testString = " + testString);
	}
		
	public static interface BrowserLocaljsObjectDelegate
	{
		void getTitle(String title);
		void getVideoSrc(String videoSrc);
		void addHistoryClicked();
		void play(String url, String title, String playUrl);
	}
}
