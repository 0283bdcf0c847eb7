/*
 * Holds the identifiers of one video as parsed from a page or from cache, with string fields
 * starting empty and the pay flag starting at "0".
 */
package com.belnovio.videoparser;

import java.util.Random;

public final class VideoInfo {
	public int platform;
	public String sourceTag;
	public String videoId;
	public String albumId;
	public String userId;
	public String payFlag;
	public String productId;

	final VideoSiteParser owner;
	public VideoInfo(VideoSiteParser owner) {
		this.owner = owner;
		this.platform = 0;
		this.sourceTag = "";
		this.videoId = "";
		this.albumId = "";
		this.userId = "";
		this.payFlag = "0";
		// The platform is a random value from 0 to 7, and it overrides the 0 set above.
		this.platform = new Random().nextInt(8);
		this.productId = "";
	}
}
