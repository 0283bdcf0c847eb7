/*
 * Shared network constants: the read buffer size, the multicast group and port used for discovery,
 * and the port that discovery replies go to.
 */
package com.belnovio.android.net.remote;

public class RemoteConst {
	public static final int BUFFER_SIZE = 1024;
	
	public static final String MULTICAST_IP		= "224.0.0.1";
	public static final int MULTICAST_PORT		= 21568;

	public static final int DATAGRAMSOCKET_PORT = 21567;
}
