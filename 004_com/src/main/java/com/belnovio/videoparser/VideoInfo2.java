package com.belnovio.videoparser;

final class VideoInfo2
{
	final VideoParserBase owner;
	public String url;
	public int mode;
	public int status;
	public String key;

	VideoInfo2(VideoParserBase context)
	{
		this.owner = context;
		this.url = "";
		this.mode = 0;
		this.status = 0;
		this.key = "";
	}

}
