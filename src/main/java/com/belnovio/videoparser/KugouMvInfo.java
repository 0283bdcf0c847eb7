/*
 * Carries the scraped MV hash and its derived key; both start empty, not null.
 */
package com.belnovio.videoparser;

final class KugouMvInfo {
	public String key;
	public String hash;

	public KugouMvInfo() {
		key = "";
		hash = "";
	}
}
