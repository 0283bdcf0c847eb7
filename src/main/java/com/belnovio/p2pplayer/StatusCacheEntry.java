package com.belnovio.p2pplayer;

/**
 * A channel's copyright status as CopyrightChecker last read it, with the server time (seconds)
 * of that check.
 */
final class StatusCacheEntry {
	final boolean blocked;
	final long checkTime;

	StatusCacheEntry(boolean blocked, long checkTime) {
		this.blocked = blocked;
		this.checkTime = checkTime;
	}
}
