package com.belnovio.videoparser;

/**
 * What the AcFun pages and the id cache service tell about one video: the source site
 * (sourceType) and its id there (sourceId), the direct play addresses per quality and the
 * titles. Every field starts empty.
 */
final class AcFunVideoInfo {
	public String encode = "";
	public String sourceId = "";
	public String sourceType = "";
	public String sourceUrl = "";
	public String embsig = "";
	public String vid = "";
	public String pageUrl = "";
	public String cookie = "";
	public String title = "";
	public String subtitle = "";
	public String format = "";
	public String quality = "";
	public String referer = "";
	public String sign = "";
}
