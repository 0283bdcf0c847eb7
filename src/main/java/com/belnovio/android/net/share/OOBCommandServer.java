/*
 * Runs a TCP listener thread on the given IPv4 address that accepts control connections and gives
 * each one its own receiver thread. The receiver splits incoming text into '}'-terminated JSON
 * commands and passes each one to the registered handler. Once a command carries an integer "id",
 * the receiver makes its socket the current connection, so SendOOBCommand and canSendOOBCommand
 * only work after the peer has identified itself. Each new accept closes the previous current
 * socket, and clear() closes the listener, which ends the accept loop.
 */
package com.belnovio.android.net.share;

import com.belnovio.android.util.Utility;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OOBCommandServer extends Thread {
	private static final String LOGTAG = OOBCommandServer.class.getSimpleName();
	/**
	 * First port tried; the listener may end up on a higher one, so callers should read
	 * server_pot().
	 */
	public static final int OOBSERVER_LISTEN_PORT = 9000;
	private ServerSocket _oobServerSock = null;
	private String _currentIP;
	/**
	 * Written by receiver threads and read by the sender and check methods on other threads; null
	 * until an identified command arrives.
	 */
	private ConnectionInfo _current_connection = null;
	private OOBCommandServerHandler mOOBCommandHandler;

	public static interface OOBCommandServerHandler {
		public void onHandleOOBCommand(String command);
	}

	public static class ConnectionInfo {
		public int connectionId;
		public Socket conn;
	}

	public OOBCommandServer(String currentIP) {
		super("OOB-CommandServerThread");
		_currentIP = currentIP;
		mOOBCommandHandler = null;
	}

	public void setOOBCommandServerHandler(OOBCommandServerHandler handler) {
		mOOBCommandHandler = handler;
	}

	public void run() {
		Utility.LogD(LOGTAG, "--- OOBCommandServerThread - run - enter");
		ServerSocket srvSock = null;
		InetAddress host = null;
		try {
			host = Inet4Address.getByName(_currentIP);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		int port = OOBSERVER_LISTEN_PORT;
		if (host != null) {
			// try successive ports until one can be bound
			while (true) {
				try {
					// Backlog of 100 pending connections. An IOException, such as the port being
					// in use, moves on to the next port: if 9000 and 9001 are taken, the listener
					// binds 9002.
					srvSock = new ServerSocket(port, 100, host);
				} catch (IOException e) {
					port++;
					continue;
				} catch (Exception e) {
					srvSock = null;
				}
				break;
			}
		} else {
			return;
		}
		if (srvSock == null) {
			Utility.LogE("LOGTAG", "--- OOBCommandServerThread - run - failed");
			return;
		}

		_oobServerSock = srvSock;
		Utility.LogE(LOGTAG, "--- OOBCommandServerThread - run - sock="
				+ srvSock);

		// clear() closes the listener and nulls the field, so the blocked accept throws and the
		// loop ends.
		while (_oobServerSock != null) {
			try {
				Socket appSock = srvSock.accept();
				// Only one connection is kept current: the previous one is closed, so its
				// receiver's read fails and that thread exits.
				CloseOOBSock();
				(new receiverThread(appSock)).start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		Utility.LogE(LOGTAG, "--- OOBCommandServerThread - run - exit");
	}

	public void clear() {
		if (_oobServerSock != null) {
			try {
				_oobServerSock.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			_oobServerSock = null;
		}
	}

	public int server_pot() {
		return (_oobServerSock != null) ? _oobServerSock.getLocalPort() : -1;
	}

	public InetAddress server_ip() {
		return (_oobServerSock != null) ? _oobServerSock.getInetAddress()
				: null;
	}

	public boolean is_running() {
		return _oobServerSock != null;
	}

	public void CloseOOBSock() {
		Utility.LogE("Trace", "CloseOOBSock");
		if (_current_connection != null && _current_connection.conn != null) {
			try {
				_current_connection.conn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			_current_connection.conn = null;
		}
	}

	/**
	 * The write runs on a background task and encodes the text with the platform default charset.
	 * A null command or a missing, unconnected or output-closed socket drops it silently, and a
	 * write failure closes the current connection.
	 */
	public void SendOOBCommand(final String cmd) {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				if (cmd != null && _current_connection != null
						&& _current_connection.conn != null
						&& _current_connection.conn.isConnected()
						&& !_current_connection.conn.isOutputShutdown()) {
					try {
						_current_connection.conn.getOutputStream().write(
								cmd.getBytes());
					} catch (IOException e) {
						e.printStackTrace();
						CloseOOBSock();
					}
				}
			}
		});

	}

	/**
	 * True only when the current connection is writable and was identified with this id, so a
	 * connection from another session is not written to.
	 */
	public boolean canSendOOBCommand(int nConnId) {
		return _current_connection != null
				&& _current_connection.conn != null
				&& _current_connection.conn.isConnected()
				&& !_current_connection.conn.isOutputShutdown()
				&& _current_connection.connectionId == nConnId;
	}

	private class receiverThread extends Thread {
		Socket _conn = null;

		receiverThread(Socket conn) {
			super("OOB-receiverThread");
			this._conn = conn;
		}

		public void run() {
			byte[] buff = new byte[100];
			int len;
			String data = "";
			while (_conn != null && _conn.isConnected() && !_conn.isInputShutdown()) {
				try {
					len = _conn.getInputStream().read(buff);
					if (len <= 0)
						return;
					data += new String(buff, 0, len);
					// each command is a JSON object terminated by '}'
					int index = data.indexOf('}');
					while (index != -1) {
						// Example: buffered text {"id":3}{"id" yields the command {"id":3} and
						// keeps {"id" until more bytes arrive.
						String cmd = data.substring(0, index + 1);
						Utility.LogD("UpnpTrace", "oob recive cmd " + cmd);
						try {
							JSONTokener jt = new JSONTokener(
									cmd.toString());
							JSONObject jobj = (JSONObject) jt.nextValue();
							int connId = jobj.getInt("id");
							// A command with an integer id makes this socket the current
							// connection for that id; parse or cast failures leave the current
							// connection unchanged.
							_current_connection = new ConnectionInfo();
							_current_connection.connectionId = connId;
							_current_connection.conn = _conn;
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (ClassCastException e) {
							e.printStackTrace();
						}
						// The handler still gets commands that failed to parse or had no id.
						if (mOOBCommandHandler != null)
							mOOBCommandHandler
									.onHandleOOBCommand(cmd.toString());
						data = data.substring(index + 1);
						index = data.indexOf('}');
					}
				} catch (SocketException e) {
					e.printStackTrace();
					try {
						_conn.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					_conn = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
