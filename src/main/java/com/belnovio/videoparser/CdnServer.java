/*
 * Holds one cdnlist1 entry's ip, port and path; any of them stays null when that key is missing.
 */
package com.belnovio.videoparser;

final class CdnServer {
	public String ip;
	public String port;
	public String path;
}
