package com.belnovio.videoparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What one Youku-family parse knows about a video: its ids (numeric, encoded, show and owner),
 * the ids of this play session, the security data the play API returned, the flags that explain
 * an empty result, the definitions to fetch and the stream URL found per stream type (extras).
 */
final class ParseContext {
	final YoukuBaseParser owner;
	public String videoId = "";
	public String encodedVideoId = "";
	public String showId = "";
	public String showIdEn = "";
	public String videoOwner = "";
	public String requestId = "";
	public String sessionId = "";
	public SidInfo security;
	public boolean payRequired;
	public boolean locked;
	public boolean resolved;
	public List definitions = new ArrayList();
	public HashMap extras = new HashMap();

	ParseContext(YoukuBaseParser owner) {
		this.owner = owner;
	}
}
