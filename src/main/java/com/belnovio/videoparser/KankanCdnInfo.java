/*
 * Groups the CDN servers, check parameters and gcid that parseCdnInfo assembles for stream URLs.
 */
package com.belnovio.videoparser;

import java.util.ArrayList;

public final class KankanCdnInfo {
	public ArrayList cdnServers;
	public KankanCheckParams authParams;
	public String gcid;
}
