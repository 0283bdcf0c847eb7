/*
 * Holds state passed between BeiwoParser's stages. Every field starts as an empty string, not
 * null.
 */
package com.belnovio.videoparser;

final class BeiwoPlayInfo {
    public String playerUrl;
	BeiwoPlayInfo(){
		playerUrl = "";
        episodeName = "";
        videoUrl = "";
		ckPlayerUrl = "";
        referer = "";
	}
    public String episodeName;
    public String videoUrl;
    public String ckPlayerUrl;
    public String referer;

}
