package com.belnovio.p2pplayer;

import com.belnovio.android.net.util.HttpRequest;

import java.util.Map;

public                     class FjtvPlayer                                                                      extends                        BaseParser                     implements HttpRequest.OnRequestComplete {
    String resultUrl                      = null;
    private Thread worker = null;

    /**
     * Must run on the thread stored in worker, since publish ignores calls from any other thread
     * and resultUrl would stay unchanged.
     */
    void resolveUrl(String sourceUrl){
    	stats.startTime = System.currentTimeMillis() / 1000L;
		if (sourceUrl == null){
            publish("error://url=null");
        } else {
        	String cid = null;
        	if (sourceUrl.contains("fjtv://live1.fjtv.net")){
            	int cidIndex = sourceUrl.indexOf("cid=");
            	if(cidIndex > 0){
            		cid = sourceUrl.substring(cidIndex + 4);
            		int ampIndex = cid.indexOf("&");
            		if(ampIndex > 0)
            			cid = cid.substring(0, ampIndex);
            	}
            }
            if (cid == null || cid.length() <= 0){
            	publish("error://cid=null");
            	return;
            }
            // The cid is placed inside an already URL-encoded m3u8 address, for example cid "abc"
            // yields ".../live1.fjtv.net/abc/sd/live.m3u8". The trailing "&cid=" is sent empty.
            String httpurl = "http://v.fjtv.net/m2o/player/drm.php?url=http%3A%2F%2Flive1%2Efjtv%2Enet%2F" + cid + "%2Fsd%2Flive%2Em3u8" + "&cid=";
            String result = HttpRequest.httpRequestString(httpurl);
    		if(result != null && result.length() > 0){
    			// The trimmed response body is taken as the stream URL without further checks.
    			publish(result.trim());
    		}
    		// After a publish above, resultUrl already holds the trimmed body, so the same value
    		// is published again.
    		publish(resultUrl == null ? "error://proxy=null" : resultUrl);
    		stats.source = "pc_web";
    		stats.endTime = System.currentTimeMillis() / 1000L;
            stats.resultUrl = resultUrl;
            stats.parserName = FjtvPlayer.class.getSimpleName();
        }
    }
    
	@Override
	public final boolean canParse(String str) {
		return str != null && str.contains("fjtv://");
	}

	
	public final void prepare() {
		
	}

	/**
	 * Returns at once. Callers poll hasResult until the thread has set resultUrl.
	 */
	@Override
	public final synchronized void startParse(String str) {
		super.startParse(str);
		if (resultUrl != null) {
            resultUrl = null;
        }
        final String url = str;
        (worker = new Thread(new Runnable()
        {

			@Override
			public void run() {
				resolveUrl(url);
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
        return null;
	}

	@Override
	public final void stop() {
		super.stop();
		resultUrl = null;
	}

	@Override
	public final synchronized void endParse(String str) {
		super.endParse(str);
		// Dropping worker turns publishes from a thread still running into no-ops, so a late
		// result cannot reappear after endParse.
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
