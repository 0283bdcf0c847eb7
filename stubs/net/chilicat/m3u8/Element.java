package net.chilicat.m3u8;

/*
 * Stand-in for the m3u8 parser net.chilicat.m3u8, which no registry serves: one entry of a
 * playlist, a media segment (with its #EXTINF duration in whole seconds) or a variant playlist
 * (#EXT-X-STREAM-INF); -1 when no duration was given.
 */

import java.net.URI;

public class Element {

	private final URI mUri;
	private final int mDuration;

	Element(URI uri, int duration) {
		mUri = uri;
		mDuration = duration;
	}

	public URI getURI() {
		return mUri;
	}

	public int getDuration() {
		return mDuration;
	}
}
