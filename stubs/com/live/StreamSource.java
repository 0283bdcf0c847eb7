package com.live;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the stream record of the vendor's live proxy library (com.live): a stream url with
 * its request headers, whose m3u8 segments are read on first use.
 */
public class StreamSource {
	public int skippedSegments = 0;
	public long sequenceBase = 0;

	private final String url;
	private final HashMap headers;
	private List<String> segments = null;

	public StreamSource(String url, Map headers) {
		this.url = url;
		this.headers = headers == null ? null : new HashMap(headers);
	}

	public String getUrl() {
		return url;
	}

	public HashMap getHeaders() {
		return headers;
	}

	public int getSegmentCount() {
		return loadSegments().size();
	}

	public String getSegmentUrl(int index) {
		List<String> list = loadSegments();
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	private synchronized List<String> loadSegments() {
		if (segments != null) {
			return segments;
		}
		segments = new ArrayList<String>();
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			if (headers != null) {
				for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					con.setRequestProperty((String) e.getKey(), (String) e.getValue());
				}
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
					sequenceBase = Long.parseLong(line.substring(22).trim());
				} else if (line.length() > 0 && !line.startsWith("#")) {
					segments.add(new URL(con.getURL(), line).toString());
				}
			}
			reader.close();
			con.disconnect();
		} catch (Exception e) {
		}
		return segments;
	}
}
