/*
 * Callbacks ClientManager uses for discovered servers, disconnects and incoming messages.
 */
package com.belnovio.android.net.remote;

public interface ClientListener {
	public void onFindServer(RemoteServer server);
	
	public void onDisconnected();
	
	public RemoteMessage handleMessage(RemoteMessage message);
}
