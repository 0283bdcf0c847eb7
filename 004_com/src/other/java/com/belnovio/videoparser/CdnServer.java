/*
 * Holds one CDN server's ip, port and path, read from the cdnlist1 JSON.
 */
package com.belnovio.videoparser;

final class CdnServer {
	public String ip;
	public String port;
	public String path;
	final KankanParser parser;

	CdnServer(KankanParser parser) {
		this.parser = parser;
	}
}
