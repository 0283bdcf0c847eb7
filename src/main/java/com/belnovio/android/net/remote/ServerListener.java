/*
 * Callbacks from ServerManager for client hello, disconnect, and every other message.
 */
package com.belnovio.android.net.remote;

public interface ServerListener {
	public void onClientConnected(RemoteClient client);
	public void onClientDisconnected(RemoteClient client);
	public RemoteMessage handleMessage(RemoteMessage message);
}
