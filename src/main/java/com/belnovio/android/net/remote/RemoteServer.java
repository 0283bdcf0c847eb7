/*
 * Describes a discovered server by host, port, model and session id; equals matches another server
 * or a RemoteClient by host alone.
 */
package com.belnovio.android.net.remote;

public class RemoteServer {
	public String host;
	public int port;
	public String model;
	public String sessionId;
	
	public RemoteServer(String strHost, int nPort, String strModel, String strSessionId){
		host = strHost;
		port = nPort;
		model = strModel;
		sessionId = strSessionId;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof RemoteServer){
			RemoteServer server = (RemoteServer)o;
			return host.equals(server.host);
		}
		if (o != null && o instanceof RemoteClient){
			RemoteClient client = (RemoteClient)o;
			return host.equals(client.host);
		}
		return super.equals(o);
	}
}
