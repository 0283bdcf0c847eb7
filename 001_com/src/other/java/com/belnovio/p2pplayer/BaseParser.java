/*
 * Default Parser implementation: the capability queries answer false or null until a subclass
 * overrides them. Its only real work is timing. startParse replaces stats with a fresh ParseStats
 * whose start time is in seconds. stopParse and markStop stamp the stop time, and getStatsJson
 * serialises whichever fields the subclass has filled in by then.
 */
package com.belnovio.p2pplayer;

import java.util.Map;

import org.json.JSONObject;

public class BaseParser  implements Parser{
	/**
	 * Null until the first startParse, which always swaps in a new instance, so stats from an
	 * earlier parse are never mixed in.
	 */
	protected ParseStats stats = null;
	
	private void clearStats() {
		if(stats!=null) {
			stats = null;
		}
	}
	private void resetStats() {
		if(stats!=null) {
			stats = null;
		}
		stats = new ParseStats();
	}
	
	@Override
	public boolean isParsed() {
		return false;
	}

	@Override
	public boolean canParse(String originUrl) {
		return false;
	}

	@Override
	public boolean isSupported(String type) {
		return false;
	}

	@Override
	public String getParsedUrl(String originUrl) {
		return null;
	}

	@Override
	public void release() {
		
	}

	@Override
	public String getExtra(String originUrl) {
		return null;
	}

	@Override
	public void markStop() {
		if(this.stats!=null) {
			this.stats.stop =System.currentTimeMillis()/1000;;
		}
	}

	@Override
	public void startParse(String originUrl) {
		if(stats!=null) {
			stats = null;
		}
		stats = new ParseStats();
		stats.start = System.currentTimeMillis()/1000L;
	}

	@Override
	public void stopParse(String originUrl) {
		if(this.stats!=null) {
			this.stats.stop =System.currentTimeMillis()/1000;
		}
	}

	@Override
	public Map getHeaders(String originUrl) {//子类重写此函数
		return null;
	}
	@Override
	public final JSONObject getStatsJson() {
		if(stats!=null) {
			JSONObject obj= new JSONObject();
			try {
				obj.put("start", stats.start);
				obj.put("beginParse", stats.beginParse);
				obj.put("endParse", stats.endParse);
				obj.put("parsedURL", stats.parsedUrl);
				obj.put("stop", stats.stop);
				obj.put("parserName", stats.parserName);
				obj.put("parseType", stats.parseType);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return obj;
		}
		return null;
	}

}
