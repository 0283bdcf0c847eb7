/*
 * Mutable holder for one Tencent video request, tied to its owning parser; every string field
 * starts empty and both ints start at zero.
 */
package com.belnovio.videoparser;

final class TencentVideoInfo
{
	final VideoParserBase owner;
	public String url;
	public int mode;
	public int status;
	public String key;
	public String vid = "";
	public String defn = "";
	public String platform = "";

	TencentVideoInfo(VideoParserBase context)
	{
		this.owner = context;
		this.url = "";
		this.mode = 0;
		this.status = 0;
		this.key = "";
	}

}
