/*
 * Works through a copied list of page URLs with a bounded number of parse jobs running at once,
 * passing each result on to the caller's callback. run starts count jobs, and each finished job
 * calls OnCompleted, which forwards the result, drops that job and starts the next queued URL. The
 * queue and job map are guarded by the object's lock.
 */
package com.belnovio.android.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoUrlParser implements VideoUrlParserJob.CompletionCallback {

	private List<String> _webUrls;
	private Map<String, VideoUrlParserJob> _currentJobs;
	private VideoUrlParserJob.CompletionCallback _callback;
	private Context _context;
	private int _timeout;
	private boolean _usePlugin = false;

	public VideoUrlParser(Context context, List<String> urls,
			VideoUrlParserJob.CompletionCallback callback, boolean bUsePlugin) {
		_context = context;
		_webUrls = new ArrayList<String>(urls);
		_callback = callback;
		_currentJobs = new HashMap<String, VideoUrlParserJob>();
		_usePlugin = bUsePlugin;
	}

	public VideoUrlParser(Context context, List<String> urls,
			VideoUrlParserJob.CompletionCallback callback) {
		this(context, urls, callback, false);
	}

	public void run() {
		run(1);
	}

	public void run(int count) {
		run(count, 0);
	}

	public void run(int count, int timeout) {
		_timeout = timeout;
		// A non-positive timeout falls back to 30000, so run(2) gives each job 30 seconds.
		if (_timeout <= 0)
			_timeout = 30 * 1000;
		for (int i = 0; i < count; i++)
			fillJob();
	}

	@Override
	public void OnCompleted(String pageUrl, String url, String streamType,
			String desc) {
		// The callback runs before the lock is taken, so it does not hold up other jobs'
		// bookkeeping.
		if (_callback != null)
			_callback.OnCompleted(pageUrl, url, streamType, desc);
		synchronized (this) {
			_currentJobs.remove(pageUrl);
			if (_webUrls.size() > 0)
				fillJob();
		}
	}

	private synchronized void fillJob() {
		if (_webUrls.size() == 0)
			return;
		// Takes the queue head, so URLs start in list order.
		String url = _webUrls.get(0);
		_webUrls.remove(0);
		VideoUrlParserJob job = new VideoUrlParserJob(_context, url, this);
		// Jobs are keyed by page URL, so a duplicate URL replaces the earlier map entry.
		_currentJobs.put(url, job);
		job.run(_usePlugin, _timeout);		
	}

	public void destory() {
		if(_currentJobs != null && _currentJobs.size() > 0) {
			for(VideoUrlParserJob job : _currentJobs.values()) {
				job.destory();
			}
			_currentJobs.clear();
			_currentJobs = null;
		}
		_webUrls.clear();
		_webUrls = null;
		_callback = null;
		_context = null;
	}
}
