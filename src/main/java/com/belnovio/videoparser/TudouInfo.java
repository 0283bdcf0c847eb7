/*
 * Holds the page values and format flag that TudouParser.getVideoInfo fills, each starting as an
 * empty string.
 */
package com.belnovio.videoparser;

public final class TudouInfo {
	public String icode;
	public String iid;
	public String oid;
	public String formatFlag;

	final TudouParser owner;

	protected TudouInfo(TudouParser parser) {
		this.owner = parser;
		icode = "";
		iid = "";
		oid = "";
		formatFlag = "";
	}
}
