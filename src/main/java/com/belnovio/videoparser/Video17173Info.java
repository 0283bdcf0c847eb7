/*
 * Holds the page's video id, empty until parse extracts it.
 */
package com.belnovio.videoparser;

/**
 * 保存从页面中提取出的参数
 */
public final class Video17173Info {
	public String videoId;
	
	final Video17173Parser parser;

	public Video17173Info(Video17173Parser parser)
	{
		this.parser = parser;
		videoId = "";
	}
}
