package com.belnovio.p2pplayer;

/**
 * A channel of the stars channel list of P2pMediaSource: its name, id and stream location.
 */
final class Channel {
	final P2pMediaSource source;
	final String name;
	final String id;
	final String url;

	Channel(P2pMediaSource source, String name, String id, String url) {
		this.source = source;
		this.name = name;
		this.id = id;
		this.url = url;
	}
}
