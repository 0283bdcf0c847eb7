package com.belnovio.videoparser;

/**
 * One Funshion play entry: its clarity, file name and format (vf), and the hash id and token of
 * the stream together with those of the previous key period.
 */
final class PlayInfo {
	final FunshionParser owner;
	public String clarity = "";
	public String fileName = "";
	public String vf = "";
	public String hashId = "";
	public String hashIdPrev = "";
	public String token = "";
	public String tokenPrev = "";

	PlayInfo(FunshionParser owner) {
		this.owner = owner;
	}
}
