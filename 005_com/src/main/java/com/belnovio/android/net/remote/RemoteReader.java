package com.belnovio.android.net.remote;

import com.belnovio.android.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;

import org.json.JSONException;

public class RemoteReader {
	public static ArrayList<RemoteMessage> read(SocketChannel channel, ByteBuffer attachment) throws IOException {
		ArrayList<RemoteMessage> messages = null;
		attachment.clear();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = 0;
		while ((len = channel.read(attachment)) > 0) {
			attachment.flip();
			baos.write(attachment.array(), 0, len);
			attachment.clear();
		}
		
		if (len >= 0) {
			messages = new ArrayList<RemoteMessage>();
			String reqContent = Utility.bytesToString(baos.toByteArray());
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
						e.printStackTrace();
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
