package com.belnovio.android.net.remote;

import android.os.Build;

import com.belnovio.android.net.util.Reachability;
import com.belnovio.android.util.Utility;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class ClientManager {
	/**
	 * Created eagerly; the state below lives on this one shared object.
	 */
	public static ClientManager Instance = new ClientManager();
	
	private static final String LOGTAG = "ClientManager";
	
	/**
	 * Set by connect; cleared by disconnect, by connect's failure path, or by the reader thread
	 * once the peer goes away.
	 */
	private SocketChannel mSocketChannel = null;
	private Selector mSelector = null;
	/**
	 * Opened by the listener thread rather than by start. Setting it to null in stop is one of the
	 * two conditions that end that thread's loop.
	 */
	private DatagramSocket mDatagramSocket = null;
	private boolean mIsRunning = false;
	
	/**
	 * Reset on every scan to hold only the connected server, if there is one, and emptied by stop.
	 */
	private ArrayList<RemoteServer> mServerList = new ArrayList<RemoteServer>();
	
	private RemoteServer mCurrentServer = null;
	private ClientListener mListener;
	
	/**
	 * Sends another Search datagram. Replies are handled only while the listener thread started by
	 * start is running.
	 */
	public synchronized void Scan() {
		startMulticast();
	}
	
	/**
	 * Returns silently if already running or not on WiFi or Ethernet. mIsRunning is set before the
	 * threads start, so their loops see true on their first check.
	 */
	public synchronized void start(ClientListener listener) {
		if(mIsRunning) return;
		
		if (Reachability.getNetworkStatus() != Reachability.NetworkStatus.WiFi
				&& Reachability.getNetworkStatus() != Reachability.NetworkStatus.Ethernet)
			return;
		
		mIsRunning = true;
		
		this.mListener = listener;
		
		startDatagramSocketListener();
		
		startMulticast();		
	}
	
	/**
	 * Closing the datagram socket makes a blocked receive throw, and the null field ends the
	 * listener loop. The listener is cleared before mIsRunning goes false.
	 */
	public synchronized void stop() {
		if(!mIsRunning) return;
		
		if(mDatagramSocket != null) {
			mDatagramSocket.close();
			mDatagramSocket = null;
		}
		
		disconnect();
		
		mServerList.clear();
		
		mListener = null;
		
		mIsRunning = false;
	}
	
	public boolean isRunning() {
		return mIsRunning;
	}
	
	/**
	 * Appends "\n" after the message text. Returns false when there is no connection, when msg is
	 * null, or when the write throws. The reader thread also uses this method to send replies.
	 */
	public boolean sendMessage(RemoteMessage msg) {
		if(mSocketChannel == null || msg == null) return false;
		
		try {	
			Utility.LogD(LOGTAG, "send: " + msg.toString());
			String str = msg.toString() + "\n";
			ByteBuffer buffer = ByteBuffer.wrap(str.getBytes());
			
			mSocketChannel.write(buffer);
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends the text exactly as given, with no "\n" appended.
	 */
	public boolean sendMessage(String msg) {
		if(mSocketChannel == null || msg == null) return false;
		
		try {
			Utility.LogD(LOGTAG, "send: " + msg);
			
			ByteBuffer buffer = ByteBuffer.wrap(msg.getBytes());
			int len = mSocketChannel.write(buffer);
			Utility.LogD("LOGTAG", "length = "+len);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public RemoteServer getCurrentServer() {
		return mCurrentServer;
	}
	
	/**
	 * Allows one connection at a time and returns false while one exists. The channel connects in
	 * blocking mode, then switches to non-blocking for the selector. The key's 1024-byte
	 * attachment is the read buffer that RemoteReader.read receives on every read.
	 */
	public synchronized boolean connect(RemoteServer server) {
		if(mCurrentServer != null) return false;
		
		boolean result = false;
		try {			
			mSocketChannel = SocketChannel.open(new InetSocketAddress(server.host, server.port));
			mSocketChannel.configureBlocking(false);
			
			mSelector = Selector.open();
			mSocketChannel.register(mSelector, SelectionKey.OP_READ, ByteBuffer.allocate(1024));
			
			mCurrentServer = server;
			// hello
			RemoteContent content = new RemoteContent(RemoteContent.RemoteContentType.SayHello);
			content.put("host", Utility.getCurrentIp().getHostAddress());
			content.put("model", android.os.Build.MODEL);
			sendMessage(new RemoteMessage("", server.sessionId, content));
			
			// Runs until stop clears mIsRunning or the channel is set to null. select() blocks
			// until data arrives or the selector is closed.
			new Thread(new Runnable() {
				public void run() {
					try {
						while(mIsRunning && mSocketChannel != null) {
							int n = mSelector.select();
				            if (n > 0) {
				            	Set<SelectionKey> readyKeys = mSelector.selectedKeys();
				                Iterator<SelectionKey> it = readyKeys.iterator();
				                while (it.hasNext()) {
				                    SelectionKey key = it.next();
				                    
				                    if (key.isReadable()) {
				                    	SocketChannel channel = (SocketChannel) key.channel();  
				                    	ByteBuffer bytebuffer = (ByteBuffer) key.attachment();  			                    
					                    if(bytebuffer == null)
					                    	bytebuffer = ByteBuffer.allocate(1024);			                    
					                    // A null result is treated as the peer having closed: the
					                    // channel is closed, the state is cleared and
					                    // onDisconnected is called.
					                    ArrayList<RemoteMessage> messages = RemoteReader.read(channel, bytebuffer);
					                    if(messages != null) {
					                    	for(RemoteMessage message : messages) {
					                    		Utility.LogD(LOGTAG, "received: " + message.toString());
					                    		if(mListener != null) {
					                    			RemoteMessage responseMessage = mListener.handleMessage(message);
					                    			if(responseMessage != null) {
					                    				sendMessage(responseMessage);
					                    			}
					                    		}
					                    	}
					                    	key.interestOps(SelectionKey.OP_READ);
					                    }
					                    else {
					                    	mSocketChannel.close();
					                    	mSocketChannel = null;
					                    	mCurrentServer = null;
					                    	// disconnected
					                    	if(mListener != null)
					                    		mListener.onDisconnected();
					                    }			                    	
				                    }
				                    // The selector never removes keys from the selected set by
				                    // itself, so without this the same key would be handled again
				                    // after the next select.
				                    it.remove();
				                }
				            }					           
						}
					} catch (Exception e) {
						
					} finally {
						// After the null-read path, mSocketChannel is already null, so
						// onDisconnected is not called a second time here.
						if (mSelector != null) {
							try {
								mSelector.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							mSelector = null;
						}
						if(mSocketChannel != null) {
							try {
								mSocketChannel.close();
							} catch (Exception e) {

							}
							mSocketChannel = null;
							
                			if(mListener != null)
                				mListener.onDisconnected();
						}
						mCurrentServer = null;
					}
				}
			}, "SocketChannelThread").start();
			
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			if (mSelector != null) {
				try {
					mSelector.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				mSelector = null;
			}
			if (mSocketChannel != null) {
				try {
					mSocketChannel.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				mSocketChannel = null;
			}
			mCurrentServer = null;
		}
		
		return result;
	}
	
	/**
	 * Closing the selector wakes the reader thread if it is blocked in select, so that thread can
	 * leave its loop.
	 */
	public synchronized void disconnect() {
		if (mSelector != null) {
			try {
				mSelector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSelector = null;
		}
		
		if(mSocketChannel != null) {
			try {
				mSocketChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocketChannel = null;
		}
		
		mCurrentServer = null;
	}
	
	/**
	 * Sends a single Search datagram with a fresh random session id and does not wait for replies.
	 * Replies arrive on the port 21567 listener.
	 */
	private void startMulticast() {
		mServerList.clear();
		if (mCurrentServer != null)
			mServerList.add(mCurrentServer);
		new Thread(new Runnable() {
			public void run() {
				try {					
					String ip = Utility.getCurrentIp().getHostAddress();
					RemoteContent content = new RemoteContent(RemoteContent.RemoteContentType.Search);	
					content.put("ip", ip);
					content.put("model", android.os.Build.MODEL);
					RemoteMessage message = new RemoteMessage("", UUID.randomUUID().toString(), content);
					byte[] buffer = message.toString().getBytes();									
					MulticastSocket multicastSocket = new MulticastSocket();					
					try {	
						multicastSocket = new MulticastSocket();
						InetAddress add = InetAddress.getByName("224.0.0.1");
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length, add, 21568);
						
						multicastSocket.send(packet);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							multicastSocket.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "MulticastThread").start();
	}
	
	/**
	 * The 256-byte buffer limits each received datagram; the extra bytes of a longer one are
	 * dropped.
	 */
	private void startDatagramSocketListener() {
		new Thread(new Runnable() {
			public void run() {
				byte[] buffer = new byte[256];
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					mDatagramSocket = new DatagramSocket(21567);
					// The 5000 ms timeout makes receive return regularly so the loop can recheck
					// mIsRunning. The resulting timeout exception is caught inside the loop.
					mDatagramSocket.setSoTimeout(5000);
					while(mIsRunning && mDatagramSocket != null) {						
						try {
							mDatagramSocket.receive(packet);
							// Only the received length is decoded, not the whole buffer.
							String str = new String(packet.getData(), 0, packet.getLength());
							Utility.LogD(LOGTAG, "received: " + str);
							RemoteMessage message = new RemoteMessage(str);
							RemoteContent content = message.getContent();
							// Only SayHello replies produce a server; every other datagram is
							// ignored.
							if(content != null
									&& content.getContentType() == RemoteContent.RemoteContentType.SayHello) {								
								String host = content.getString("host");
								String model = content.getString("model");
								int port = Utility.parseInt(content.get("port"));
								RemoteServer server = new RemoteServer(host, port, model, message.getSessionId());
								if(mListener != null)
									mListener.onFindServer(server);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					// Runs whether the loop ended normally or the socket could not be bound, and
					// leaves the field null for the next start.
					if (mDatagramSocket != null) {
						try {
							mDatagramSocket.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mDatagramSocket = null;
					}
				}
			}
		}, "DatagramSocketThead").start();
	}
}
