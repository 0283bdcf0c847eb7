package com.youku.player.base.api;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * A multipart/form-data body of file parts, built in memory as the parts are added.
 */
class SimpleMultipartEntity implements HttpEntity {
	private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private final String boundary;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private boolean isSetFirst;

	SimpleMultipartEntity() {
		StringBuilder sb = new StringBuilder();
		Random rand = new Random();
		for (int i = 0; i < 30; i++) {
			sb.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
		}
		boundary = sb.toString();
	}

	private void write(String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	void addPart(String key, String fileName, InputStream in, boolean isLast) {
		addPart(key, fileName, in, "application/octet-stream", isLast);
	}

	void addPart(String key, String fileName, InputStream in, String type, boolean isLast) {
		try {
			if (!isSetFirst) {
				write("--" + boundary + "\r\n");
				isSetFirst = true;
			}
			write("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n");
			write("Content-Type: " + type + "\r\n");
			write("Content-Transfer-Encoding: binary\r\n\r\n");
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			write(isLast ? "\r\n--" + boundary + "--\r\n" : "\r\n--" + boundary + "\r\n");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	public long getContentLength() {
		return out.size();
	}

	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	@Override
	public boolean isChunked() {
		return false;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		outstream.write(out.toByteArray());
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	public void consumeContent() {
	}

	@Override
	public InputStream getContent() {
		return new ByteArrayInputStream(out.toByteArray());
	}
}
