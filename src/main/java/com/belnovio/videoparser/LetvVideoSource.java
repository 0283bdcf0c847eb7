package com.belnovio.videoparser;

/**
 * A video on the Letv cloud: the uploader id (uu) and the video id (vu).
 */
final class LetvVideoSource {
	public final String userId;
	public final String videoId;

	LetvVideoSource(String uu, String vu) {
		this.userId = uu;
		this.videoId = vu;
	}
}
