package com.belnovio.videoparser;

final class VideoInfo2
{
	final VideoParserBase owner;
	public String url;
	public int mode;
	public int status;
	public String key;
	public String vid = "";
	public String defn = "";
	public String platform = "";

	VideoInfo2(VideoParserBase context)
	{
		this.owner = context;
		this.url = "";
		this.mode = 0;
		this.status = 0;
		this.key = "";
	}

}
