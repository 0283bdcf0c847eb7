/*
 * Holds one entry of the play API's video list; every field starts empty, so callers compare
 * fields without null checks.
 */
package com.belnovio.videoparser;

final class SinaVideoItem {
	final SinaVideoParser owner;
	public SinaVideoItem(SinaVideoParser owner) {
		super();
		this.owner = owner;
		this.fileId = "";
		this.fileApi = "";
		this.definition = "";
		this.type = "";
	}

	public String fileId;
	public String fileApi;
	public String definition;
	public String type;
}
