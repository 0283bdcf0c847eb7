package com.belnovio.proxy;

import com.live.StreamSource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * The plug-in's local http proxy: listens on 127.0.0.1 and hands every connection to a
 * ProxyRequestHandler, which fetches the remote playlist or stream and serves it to the player.
 * Parsers register the streams they found under a key; the player asks for /key/...
 */
public final class LocalProxyServer implements Runnable {
	public static volatile boolean isRunning = false;
	public static int port = 0;

	private static ServerSocket serverSocket = null;
	private static final Map<String, StreamSource> sources = new HashMap<String, StreamSource>();

	private final ServerSocket socket;

	private LocalProxyServer(ServerSocket socket) {
		this.socket = socket;
	}

	/**
	 * Binds a free port on 127.0.0.1 and accepts on a thread of its own; isRunning turns true once
	 * the port is open. Does nothing while the server runs.
	 */
	public static synchronized void startServer() {
		if (isRunning) {
			return;
		}
		try {
			serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			port = serverSocket.getLocalPort();
			isRunning = true;
			new Thread(new LocalProxyServer(serverSocket)).start();
		} catch (IOException e) {
			e.printStackTrace();
			isRunning = false;
		}
	}

	public static synchronized void stopServer() {
		isRunning = false;
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
			serverSocket = null;
		}
		release();
	}

	public static void register(String key, StreamSource source) {
		synchronized (sources) {
			sources.put(key, source);
		}
	}

	public static StreamSource getSource(String key) {
		synchronized (sources) {
			return sources.get(key);
		}
	}

	/**
	 * Forgets the registered streams; the server keeps listening.
	 */
	public static void release() {
		synchronized (sources) {
			sources.clear();
		}
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				new Thread(new ProxyRequestHandler(client)).start();
			} catch (IOException e) {
				break;
			}
		}
		if (serverSocket == socket) {
			isRunning = false;
		}
	}
}
