package com.belnovio.p2pplayer;

public class AhtvPlayer extends BasePlayer {
	String resultUrl = null;
	String keepAliveUrl = "http://www.ahtv.cn/m2o/player/keep_alive.php?time=0&extend=&id=";
	String channelXmlUrl = "http://www.ahtv.cn/m2o/player/channel_xml.php?extend=&first=1";
	String drmUrl = "http://www.ahtv.cn/m2o/player/drm.php?";

	final void reportState() {
		if (logInfo != null) {
			logInfo.parseMode = "time_m3uurl_localm3u";
			logInfo.endTime = System.currentTimeMillis() / 1000L;
			logInfo.parsedUrl = resultUrl;
			logInfo.playerName = AhtvPlayer.class.getSimpleName();
		}
	}

	private void loadUrl(String url) {
		logInfo.startTime = System.currentTimeMillis() / 1000L;
		if (url == null) {
			// A non-null error string marks the player as ready, so a caller polling isReady()
			// stops waiting and reads the error as the result.
			resultUrl = "error://url=null";
			reportState();
			return;
		} else {
			resultUrl = null;
			new Thread(new AhtvLoadTask(this, url)).start();
		}
	}

	@Override
	public final boolean isReady() {
		return resultUrl != null;
	}

	@Override
	public final boolean matchesUrl(String url) {
		return url == null ? false : url.startsWith("ahtv://");
	}

	@Override
	public final String getPlayUrl(String url) {
		return resultUrl;
	}

	@Override
	public final void reset() {
	}

	@Override
	public final void release() {
		super.release();
		// Clearing the result makes isReady() false again until a new start() produces one.
		resultUrl = null;
	}

	@Override
	public final void start(String url) {
		super.start(url);
		if (resultUrl != null)
			resultUrl = null;
		logInfo.startTime = System.currentTimeMillis() / 1000L;
		if (url == null) {
			resultUrl = "error://url=null";
			reportState();
			return;
		} else {
			resultUrl = null;
			new Thread(new AhtvLoadTask(this, url)).start();
		}
	}

	@Override
	public final void stop(String url) {
		super.stop(url);
		resultUrl = null;
	}
}
