/*
 * Holds one decoded play-info entry. Every string starts empty, and fetchPlayInfos sets the fields
 * present in the JSON.
 */
package com.belnovio.videoparser;

/**
 * 保存从API接口获取到的播放信息
 */
final class FunsionPlayInfo 
{
	public String token;
	public String galleryId;
	public String hashId;
	public String fileSize;
	public String clarity;
	public String fileFormat;

	final FunsionParser parser;

	FunsionPlayInfo(FunsionParser parser) 
	{
		this.parser = parser;
		token = "";
		galleryId = "";
		hashId = "";
		fileSize = "";
		clarity = "";
		fileFormat = "";
	}
}
