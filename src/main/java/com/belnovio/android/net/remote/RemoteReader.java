/*
 * Drains whatever a non-blocking channel has ready and splits it into newline-delimited JSON
 * messages. A trailing line that fails to parse is kept per channel in pending and prepended to
 * the next read. The map holds channels weakly and is synchronized. A null result means the peer
 * ended the stream.
 */
package com.belnovio.android.net.remote;

import com.belnovio.android.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;

public class RemoteReader {
	private static final Map<SocketChannel, byte[]> pending = Collections.synchronizedMap(new WeakHashMap<SocketChannel, byte[]>());

	public static ArrayList<RemoteMessage> read(SocketChannel channel, ByteBuffer attachment) throws IOException {
		ArrayList<RemoteMessage> messages = null;
		attachment.clear();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] rest = pending.remove(channel);
		if (rest != null) {
			baos.write(rest, 0, rest.length);
		}
		int len = 0;
		// Loops until read returns 0 (nothing more for now) or -1 (end of stream); each chunk's
		// len bytes are copied out of the buffer's backing array.
		while ((len = channel.read(attachment)) > 0) {
			attachment.flip();
			baos.write(attachment.array(), 0, len);
			attachment.clear();
		}
		
		if (len >= 0) {
			messages = new ArrayList<RemoteMessage>();
			byte[] data = baos.toByteArray();
			int end = data.length;
			// Moves end back to just after the last newline: for the bytes "{a}\n{b", end stops at
			// 4, which marks "{b" as the unfinished tail.
			while (end > 0 && data[end - 1] != '\n') {
				end--;
			}
			String reqContent = Utility.bytesToString(data);
			if (reqContent != null){
				for (String line : reqContent.split("\n")) {
					if (Utility.stringIsEmpty(line)){
						continue;
					}
					RemoteMessage message = null;
					try {
						message = new RemoteMessage(line);
						if (message != null) {
							messages.add(message);
						}
					} catch (JSONException e) {
						// Only a failing line that lies after the last newline is kept for the
						// next read; any other bad line is logged and dropped.
						if (end < data.length && reqContent.endsWith(line)) {
							pending.put(channel, Arrays.copyOfRange(data, end, data.length));
						} else {
							e.printStackTrace();
						}
					}
				}
			}
			baos.close();
		} else {
			baos.close();
		}
		return messages;
	}
}
