/*
 * Holds one connected peer: its socket channel plus the host, model and session id it announced.
 * destroy closes the channel and clears every field.
 */
package com.belnovio.android.net.remote;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class RemoteClient {
	public String host;
	public String model;
	public String sessionId;

	public SocketChannel socketChanel = null;
	
	public RemoteClient(SocketChannel socket, String strModel, String strHost, String strSessionId){
		socketChanel = socket;
		model = strModel;
		host = strHost;
		sessionId = strSessionId;
	}
	
	public void destroy(){
		if (socketChanel != null){
			try {
				socketChanel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socketChanel = null;
		}
		model = null;
		host = null;
		sessionId = null;		
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof RemoteClient){
			RemoteClient client = (RemoteClient)o;
			// Equality is by host string alone, so two clients on different channels but the same
			// host compare equal.
			return host.equals(client.host);
		}
		return super.equals(o);
	}
}
