package com.belnovio.android.net.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Asks an NTP server for the time (SNTP, RFC 4330). getNow() gives the network time in
 * milliseconds since 1970, corrected by half the round trip, or 0 when the server can't be
 * reached within the timeout.
 */
public final class SntpClient {

	/** The NTP server asked, on NTP_PORT; the system property ntp.server names another. */
	public static String NTP_SERVER = System.getProperty("ntp.server", "pool.ntp.org");
	public static int NTP_PORT = 123;
	public static int TIMEOUT_MS = 3000;

	// seconds from 1900 (NTP's epoch) to 1970
	private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;
	private static final int TRANSMIT_TIME_OFFSET = 40;
	private static final int RECEIVE_TIME_OFFSET = 32;
	private static final int ORIGINATE_TIME_OFFSET = 24;
	private static final int NTP_PACKET_SIZE = 48;

	public static long getNow() {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(TIMEOUT_MS);
			InetAddress address = InetAddress.getByName(NTP_SERVER);
			byte[] buffer = new byte[NTP_PACKET_SIZE];
			DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);
			// mode 3 (client), version 3
			buffer[0] = (3 << 3) | 3;
			long requestTime = System.currentTimeMillis();
			writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
			socket.send(request);

			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			long responseTime = System.currentTimeMillis();

			long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
			long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
			long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
			if (transmitTime == 0)
				return 0;
			long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
			return responseTime + clockOffset;
		} catch (Exception e) {
			return 0;
		} finally {
			if (socket != null)
				socket.close();
		}
	}

	private static long read32(byte[] buffer, int offset) {
		return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
				| ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
	}

	/** An NTP timestamp in milliseconds since 1970. */
	private static long readTimeStamp(byte[] buffer, int offset) {
		long seconds = read32(buffer, offset);
		long fraction = read32(buffer, offset + 4);
		if (seconds == 0 && fraction == 0)
			return 0;
		return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
	}

	private static void writeTimeStamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L;
		long milliseconds = time - seconds * 1000L;
		seconds += OFFSET_1900_TO_1970;
		buffer[offset++] = (byte) (seconds >> 24);
		buffer[offset++] = (byte) (seconds >> 16);
		buffer[offset++] = (byte) (seconds >> 8);
		buffer[offset++] = (byte) (seconds >> 0);
		long fraction = milliseconds * 0x100000000L / 1000L;
		buffer[offset++] = (byte) (fraction >> 24);
		buffer[offset++] = (byte) (fraction >> 16);
		buffer[offset++] = (byte) (fraction >> 8);
		buffer[offset++] = (byte) (fraction >> 0);
	}
}
