package com.belnovio.videoparser;

import java.util.HashMap;

/**
 * What a Baofeng page gives: the ids of the album and the episode, the drama (episode number)
 * and the location, and the episodes found per definition (streams and items map a
 * VideoDefinition to an EpisodeInfo).
 */
final class BaofengParseContext {
	final BaofengParser2 owner;
	public String aid = "";
	public String vid = "";
	public String wid = "";
	public String drama = "";
	public String location = "";
	public String movieId = "";
	public String mediaId = "";
	public HashMap streams = new HashMap();
	public HashMap items = new HashMap();

	BaofengParseContext(BaofengParser2 owner) {
		this.owner = owner;
	}
}
