package com.belnovio.p2pplayer;

public class AhtvPlayer extends BasePlayer {
	String resultUrl = null;
	private Thread worker = null;
	String keepAliveUrl = "http://www.ahtv.cn/m2o/player/keep_alive.php?time=0&extend=&id=";
	String channelXmlUrl = "http://www.ahtv.cn/m2o/player/channel_xml.php?extend=&first=1";
	String drmUrl = "http://www.ahtv.cn/m2o/player/drm.php?";

	/**
	 * Times are whole seconds since the epoch, and the result is recorded as it stands at call
	 * time, which may still be null.
	 */
	final void reportLog() {
		if (this.info != null) {
			this.info.tag = "time_m3uurl_localm3u";
			this.info.endTime = (System.currentTimeMillis() / 1000L);
			this.info.resultUrl = this.resultUrl;
			this.info.className = AhtvPlayer.class.getSimpleName();
		}
	}

	private void parseUrl(String url) {
		this.info.startTime = (System.currentTimeMillis() / 1000L);
		if (url == null) {
			this.resultUrl = "error://url=null";
			reportLog();
		} else {
			this.resultUrl = null;
			new Thread(new AhtvLiveTask(this, url)).start();
		}
	}

	@Override
	public final boolean isReady() {
		return this.resultUrl != null;
	}

	@Override
	public final boolean canHandle(String url) {
		return (url != null) && (url.startsWith("ahtv://"));
	}

	@Override
	public final String getPlayUrl(String url) {
		return this.resultUrl;
	}

	@Override
	public final void reset() {
	}

	@Override
	public final void destroy() {
		super.destroy();
		this.resultUrl = null;
	}

	@Override
	public final synchronized void start(String p2pUrl) {
		super.start(p2pUrl);    
		if (this.resultUrl != null) 
			this.resultUrl = null;
		this.info.startTime = (System.currentTimeMillis() / 1000L);
		// With a null address no thread is started, and the error marker is set at once, so
		// isReady is immediately true.
		if (p2pUrl == null) {
			this.resultUrl = "error://url=null";
			reportLog();
		} else {
			this.resultUrl = null;
			(worker = new Thread(new AhtvLiveTask(this, p2pUrl))).start();
		}
	}

	@Override
	public final synchronized void stop(String p2pUrl) {
		super.stop(p2pUrl);
		// Clearing worker makes publish reject anything the still-running thread delivers later.
		worker = null;
		this.resultUrl = null;
	}

	/**
	 * Stores a worker's result only while that worker's parse is the current one.
	 */
	final synchronized void publish(String url) {
		if (worker == Thread.currentThread()) {
			this.resultUrl = url;
		}
	}
}
