package com.belnovio.p2pplayer;

import com.belnovio.android.net.util.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public                     class BrtnPlayer                                                                      extends                        BaseParser                     implements                     com.belnovio.android.net.util.HttpRequest.OnRequestComplete {
    String resultUrl                      = null;
    /**
     * Thread of the latest startParse; publish compares against it to tell the current parse from
     * stale ones.
     */
    private Thread worker = null;

    private void resolveUrl(String sourceUrl){
    	stats.startTime = System.currentTimeMillis() / 1000L;
        stats.source = "pc_web";
		if (sourceUrl == null){
            resultUrl = "error://url=null";
        } else {
        	String cid = null;
        	if (sourceUrl.contains("brtn://his.cdn.brtn.cn")){
            	int cidIndex = sourceUrl.indexOf("cid=");
            	// Requires "cid=" after position 0. The value stops at the first '&', if there is
            	// one.
            	if(cidIndex > 0){
            		cid = sourceUrl.substring(cidIndex + 4);
            		int ampIndex = cid.indexOf("&");
            		if(ampIndex > 0)
            			cid = cid.substring(0, ampIndex);
            	}
            }
            if (cid == null || cid.length() <= 0){
            	resultUrl = "error://cid=null";
            	return;
            }
            String result = HttpRequest.httpRequestString("http://itv.brtn.cn/channel");
    		if(result == null || result.length() <= 0)
    			return;
    		String m3u8Url = LibraryUtils.substringBetween(result, "m3u8_url=\"", "\"");
    		// URLs of 23 characters or fewer are rejected. These early returns leave resultUrl
    		// null, so hasResult stays false for good.
    		if(m3u8Url == null || m3u8Url.length() <= 23){
    			return;
    		}
    		String key = LibraryUtils.substringBetween(m3u8Url, "channel=", "&");
    		if(key != null)
    			resultUrl = m3u8Url.replace(key, cid);
    		resultUrl = resultUrl == null ? "error://proxy=null" : resultUrl;
    		stats.endTime = System.currentTimeMillis() / 1000L;
            stats.resultUrl = resultUrl;
            stats.parserName = BrtnPlayer.class.getSimpleName();
        }
    }
    
	@Override
	public final boolean canParse(String str) {
    	// Uses contains rather than startsWith, so the scheme may appear anywhere in the string.
    	return str != null && str.contains("brtn://");
	}

	
	public final void prepare() {
		
	}

	/**
	 * Repeats the resolveUrl logic inline on a new thread. startParse returns before resultUrl is set.
	 */
	@Override
	public final synchronized void startParse(String str) {
		super.startParse(str);
		if (resultUrl != null) {
            resultUrl = null;
        }
        // worker is assigned under this method's lock before the thread starts, and publish needs
        // the same lock, so the new thread cannot publish before worker refers to it.
        final String url = str;
        (worker = new Thread(new Runnable()
        {

			@Override
			public void run() {
				 stats.startTime = System.currentTimeMillis() / 1000L;
		         stats.source = "pc_web";
				 if (url == null){
			            publish("error://url=null");
		         } else {
		        	String cid = null;
		        	if (url.contains("brtn://his.cdn.brtn.cn")){
		            	int cidIndex = url.indexOf("cid=");
		            	if(cidIndex > 0){
		            		cid = url.substring(cidIndex + 4);
		            		int ampIndex = cid.indexOf("&");
		            		if(ampIndex > 0)
		            			cid = cid.substring(0, ampIndex);
		            	}
		            }
		            if (cid == null || cid.length() <= 0){
		            	publish("error://cid=null");
		            	return;
		            }
		            String result = HttpRequest.httpRequestString("http://itv.brtn.cn/channel");
					if(result == null || result.length() <= 0){
						publish("error://proxy=null");
						return;
					}
					String m3u8Url = LibraryUtils.substringBetween(result, "m3u8_url=\"", "\"");
					// A missing or short m3u8_url ends the parse with an error result.
					if(m3u8Url == null || m3u8Url.length() <= 23){
						publish("error://proxy=null");
						return;
					}
					String key = LibraryUtils.substringBetween(m3u8Url, "channel=", "&");
					if(key != null)
						publish(m3u8Url.replace(key, cid));
					// resultUrl is read back after the publish above, so a current worker
					// republishes the rewritten URL; when key was null, resultUrl is still null
					// from startParse and the error result is published.
					publish(resultUrl == null ? "error://proxy=null" : resultUrl);
					stats.endTime = System.currentTimeMillis() / 1000L;
		            stats.resultUrl = resultUrl;
		            stats.parserName = BrtnPlayer.class.getSimpleName();
		         }
			}
        	
        })).start();
	}

	@Override
	public final boolean hasResult(String url) {
		return resultUrl != null;
	}

	@Override
	public final String getParsedUrl(String str) {
		return resultUrl;
	}

	@Override
	public final Map getHeaders(String url) {
		Map map = new HashMap();
		// A new map per call, naming as Referer the same channel page the worker fetches.
		map.put("Referer", "http://itv.brtn.cn/channel");
        return map;
	}

	@Override
	public final synchronized void stop() {
		super.stop();
		// Clearing worker turns any publish from a thread still running into a no-op, so its
		// result cannot reappear after stop.
		worker = null;
		resultUrl = null;
	}

	@Override
	public final synchronized void endParse(String str) {
		super.endParse(str);
		worker = null;
		resultUrl = null;
	}

	/**
	 * Stores a worker's result only while that worker's parse is the current one.
	 */
	final synchronized void publish(String url) {
		if (worker == Thread.currentThread()) {
			resultUrl = url;
		}
	}

	@Override
	public void onComplete(int code, Map headers, byte[] data) {
		
	}

	@Override
	public void onError(Exception e) {
		
	}

}
