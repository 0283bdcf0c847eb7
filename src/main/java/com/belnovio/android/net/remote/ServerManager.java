/*
 * Runs the device side of the remote protocol through one shared instance. start binds a
 * non-blocking TCP server on the current IP with a free port; if that worked, a multicast thread
 * answers Search requests with a SayHello that advertises that host and port. The server thread's
 * selector accepts connections and passes each channel's bytes through RemoteReader. SayHello
 * registers a RemoteClient, other messages go to the listener and its reply is written back, and
 * end of stream removes the client. stop closes everything, and both threads leave their loops
 * once the state they poll is cleared.
 */
package com.belnovio.android.net.remote;

import android.os.Build;

import com.belnovio.android.net.remote.RemoteContent.RemoteContentType;
import com.belnovio.android.net.util.Reachability;
import com.belnovio.android.net.util.Reachability.NetworkStatus;
import com.belnovio.android.util.Utility;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;

public class ServerManager {
	private final static String LOGTAG = ServerManager.class.getSimpleName();
	
	public static ServerManager Instance = new ServerManager();
	
	private boolean mIsRunning = false;
	private MulticastSocket mMutlticastSocket = null;
	private ServerSocketChannel mServerSocketChannel = null;
	private Selector mSelector;
	/**
	 * Host and port are set only after a successful bind and are advertised in SayHello replies;
	 * an empty host or port 0 also ends the multicast loop.
	 */
	private String  mServerHost;
	private int mServerPort;
	
	private ServerListener mListener = null;
	
	/**
	 * Clients that sent SayHello; they are added and removed on the server thread and cleared by
	 * stop.
	 */
	private ArrayList<RemoteClient> mClientList = new ArrayList<RemoteClient>();
	
	synchronized public void start(ServerListener listener){
		if (mIsRunning) return;
		// Only Wi-Fi or Ethernet is accepted; otherwise start returns without setting mIsRunning,
		// so a later call can try again.
		if (Reachability.getNetworkStatus() != NetworkStatus.WiFi && Reachability.getNetworkStatus() != NetworkStatus.Ethernet){
			return;
		}
		// The flag must be true before the server thread starts, because its loop exits at once
		// while the flag is false.
		mIsRunning = true;

		mListener = listener;
		startServerListener();

		// Host and port stay unset when the bind fails, so the multicast responder is skipped.
		if (!Utility.stringIsEmpty(mServerHost) && mServerPort > 0) {
			startMulticastListener();
		}
	}
	
	synchronized public void stop(){
		if (!mIsRunning) return;
		
		// Clearing host and port first also breaks the multicast loop's condition.
		mServerHost = null;
		mServerPort = 0;
		mListener	= null;
		
		// Closing the selector makes a blocked select throw; the server thread catches that and
		// leaves its loop once mSelector is null.
		if (mSelector != null){
			try {
				mSelector.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSelector = null;
		}
		
		if (mServerSocketChannel != null){
			try {
				mServerSocketChannel.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mServerSocketChannel = null;
		}
		
		// Closing the socket ends a blocked receive with an exception, which the inner catch
		// absorbs before the loop condition is checked again.
		if (mMutlticastSocket != null){
			mMutlticastSocket.close();
			mMutlticastSocket = null;
		}

		// mListener is already null here, so forgotten clients get no onClientDisconnected.
		mClientList.clear();
		mIsRunning = false;
	}
	
	public boolean isRunning(){
		return mIsRunning;
	}
	
	private void startMulticastListener(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (Utility.stringIsEmpty(mServerHost) || mServerPort <= 0){
						return;
					}
					
					InetAddress address = InetAddress.getByName(RemoteConst.MULTICAST_IP);
					mMutlticastSocket = new MulticastSocket(RemoteConst.MULTICAST_PORT);
					mMutlticastSocket.joinGroup(address);
		            
				    DatagramPacket packet;
				    // A request longer than 256 bytes is cut off, so its JSON parse fails and the
				    // inner catch skips it.
				    byte buf[] = new byte[256];
				    packet = new DatagramPacket(buf, buf.length);
				    mMutlticastSocket.setSoTimeout(1000 * 10);//设置10秒监听超时，以便定期检查运行状态
					
				    while (mIsRunning && mMutlticastSocket != null && !Utility.stringIsEmpty(mServerHost) && mServerPort > 0) {
				        try {
				        	boolean isPackageReceived = false;
				        	try {
				        		mMutlticastSocket.receive(packet);
				        		isPackageReceived = true;
				        	} catch (InterruptedIOException e) {
				        	}
				        	
				        	if (isPackageReceived){
				        		String context = new String(packet.getData(), 0, packet.getLength());
				        		RemoteMessage reqMessage = new RemoteMessage(context);
				        		Utility.LogD(LOGTAG, String.format("--- received multicast '%s' from: %s:%d", context, packet.getAddress().getHostAddress(), packet.getPort()));
				        		// Only Search is answered. The reply goes from a new socket on an
				        		// ephemeral port to the sender's address on DATAGRAMSOCKET_PORT,
				        		// not to the sender's source port.
				        		if (reqMessage.getContentType() == RemoteContentType.Search){
									RemoteContent content = new RemoteContent(RemoteContentType.SayHello);
									content.put("host", mServerHost);
									content.put("port", mServerPort);
									content.put("model", Build.MODEL);
									byte [] sendBuf = null;
									DatagramPacket datagramPacket;
									// The reply carries the request's id as its context and echoes
									// the request's sessionId.
									RemoteMessage resMessage = new RemoteMessage(reqMessage.getId(), reqMessage.getSessionId(), content);
									sendBuf = resMessage.toString().getBytes();
									datagramPacket = new DatagramPacket(sendBuf, sendBuf.length, packet.getAddress(), RemoteConst.DATAGRAMSOCKET_PORT);
									DatagramSocket mDatagramSocket = new DatagramSocket();
									mDatagramSocket.send(datagramPacket);
									mDatagramSocket.close();
				        		}
				        	}
						} catch (Exception e) {
							e.printStackTrace();
						}
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "MuticastThread").start();
	}
	
	private void startServerListener(){
		// A non-null channel means a server is already bound, so a second call does nothing.
		if (mServerSocketChannel == null){
			try {
				mServerSocketChannel = ServerSocketChannel.open();
				mServerSocketChannel.configureBlocking(false);
				ServerSocket serverSocket = mServerSocketChannel.socket();
				InetAddress iaLocal = Utility.getCurrentIp();
				// Port 0 lets the system pick a free port; the port read back next is the one
				// SayHello advertises.
				serverSocket.bind(new InetSocketAddress(iaLocal, 0));
				mServerHost = iaLocal.getHostAddress();
				mServerPort = serverSocket.getLocalPort();
				mSelector = Selector.open();
				
				mServerSocketChannel.register(mSelector, SelectionKey.OP_ACCEPT);
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (mIsRunning && mSelector != null && mServerSocketChannel != null) {
							try {
								// select blocks until a key is ready or the selector is closed;
								// with 0 ready keys the loop simply polls again.
								int readChannels = mSelector.select();
								if (readChannels > 0) {
									Set<SelectionKey> keys = mSelector.selectedKeys();
									Iterator<SelectionKey> keyIterator = keys.iterator();
									while (keyIterator.hasNext()) {
										SelectionKey selKey = keyIterator.next();
										if (selKey.isAcceptable()) {
											SocketChannel sc = mServerSocketChannel.accept();
											// Each accepted channel is made non-blocking and
											// registered for reads with its own buffer as the
											// attachment, which RemoteReader clears and reuses.
											sc.configureBlocking(false);
											sc.register(mSelector,
													SelectionKey.OP_READ,
													ByteBuffer.allocate(RemoteConst.BUFFER_SIZE));
										}
										
										else if (selKey.isReadable()) {
											SocketChannel sc = (SocketChannel) selKey.channel();
											ByteBuffer byteBuffer = (ByteBuffer) selKey.attachment();
											if (byteBuffer == null) {
												byteBuffer = ByteBuffer.allocate(RemoteConst.BUFFER_SIZE);
											}
											ArrayList<RemoteMessage> messages = null;
											try {
												messages = RemoteReader.read(sc, byteBuffer);
												if (messages != null) {
													for (RemoteMessage message : messages) {
														Utility.LogD(LOGTAG, String.format("received: %s", message.toString()));
														handleMessage(sc, message);
													}
													selKey.interestOps(SelectionKey.OP_READ);
												}
											} catch (Exception e) {
												e.printStackTrace();
												// Any read or handling failure counts as end of
												// stream, so the connection is closed below.
												messages = null;
											}
											if (messages == null){
												// 连接已关闭，移除对应的客户端
												sc.close();
												RemoteClient remoteClient = null;
												Iterator<RemoteClient> iterator = mClientList.iterator();
												while (iterator.hasNext()) {
													RemoteClient client = iterator.next();
													// Matched by channel identity, since equals compares
													// hosts only.
													if (client.socketChanel == sc) {
														remoteClient = client;
														break;
													}
												}
												
												// A channel that never sent SayHello has no client,
												// so no disconnect callback fires for it.
												if (remoteClient != null) {
													if (mListener != null) {
														mListener.onClientDisconnected(remoteClient);
													}
													mClientList.remove(remoteClient);
												}
											}
										}
										
										else if (!selKey.isValid()) {
										}
										// Selected keys must be removed by hand, or the same key
										// shows up again in the next selectedKeys set.
										keyIterator.remove();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}, "ServerThread").start();
			} catch (Exception e) {
				// Host and port are reset on any setup failure, so start skips the multicast
				// responder.
				mServerHost = null;
				mServerPort = 0;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes the message followed by the newline that delimits messages on the stream; returns
	 * false for null arguments or a write error.
	 */
	private boolean sendMessage(SocketChannel sc, RemoteMessage message){
		if (sc != null && message != null){
			try {
				Utility.LogD(LOGTAG, String.format("send: %s", message.toString()));
				sc.write(ByteBuffer.wrap((message.toString() + "\n").getBytes()));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	private void handleMessage(SocketChannel sc, RemoteMessage message) throws Exception{
		if (message == null) return;
		
		RemoteContent content = message.getContent();
		if (content == null) return;
		if (content.getContentType() == RemoteContentType.SayHello){
			// getString throws if "host" or "model" is missing; the exception reaches the server
			// loop's catch, which closes the connection.
			String host = content.getString("host");
			String model = content.getString("model");
			
			// The session id comes from the envelope, not from the content.
			RemoteClient remoteClient = new RemoteClient(sc, model, host, message.getSessionId());
			mClientList.add(remoteClient);
			if (mListener != null) {
				mListener.onClientConnected(remoteClient);
			}
			
		}else{
			// Every other type, including Unknown, goes to the listener; a non-null reply is
			// written back newline-terminated on the same channel.
			if (mListener != null){
				RemoteMessage resMessage = mListener.handleMessage(message);
				if (resMessage != null){
					Utility.LogD(LOGTAG, String.format("send: %s", resMessage.toString()));
					sc.write(ByteBuffer.wrap((resMessage.toString() + "\n").getBytes()));
				}
			}
		}
		
	}
	
	/**
	 * Feeds a message straight to the listener as if a client had sent it, with no channel;
	 * returns the reply, or null when no listener is set, such as before start or after stop.
	 */
	public RemoteMessage injectRemoteMessage(RemoteMessage msg){
		if (mListener != null){
			RemoteMessage resMessage = mListener.handleMessage(msg);
			return resMessage;
		}
		return null;
	}
	
	public RemoteMessage injectKeyEvent(int action, int keyCode){
		RemoteMessage resMsg = null;
		// The factory takes keyCode first and action second, the reverse of this method's order;
		// each call gets a fresh random session id and context "injectKeyEvent".
		RemoteContent content = RemoteContent.createKeyEventRemoteContent(keyCode, action);
		String sessionId = UUID.randomUUID().toString();
		try {
			RemoteMessage msg = new RemoteMessage("injectKeyEvent", sessionId, content);
			resMsg = injectRemoteMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resMsg;
	}
}
