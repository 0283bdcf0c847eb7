/*
 * Holds the p2s and mp4 gcids; both start empty so stringIsEmpty tests work.
 */
package com.belnovio.videoparser;

public final class KankanGcids {
	public String mp4Gcid;
	public String p2sGcid;

	public KankanGcids() {
		mp4Gcid = "";
		p2sGcid = "";
	}
}
