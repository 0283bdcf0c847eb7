package net.chilicat.m3u8;

/*
 * Stand-in for the m3u8 parser net.chilicat.m3u8, which no registry serves. It parses an HLS
 * playlist (media or master): the first line must be #EXTM3U; each line that is not a tag or blank
 * is an entry's URI, which takes the duration of the #EXTINF before it (rounded to whole seconds).
 * Other tags are skipped.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class Playlist implements Iterable<Element> {

	private static final String EXTM3U = "#EXTM3U";
	private static final String EXTINF = "#EXTINF:";

	private final List<Element> mElements;

	private Playlist(List<Element> elements) {
		mElements = Collections.unmodifiableList(elements);
	}

	public static Playlist parse(InputStream stream) throws ParseException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
		List<Element> elements = new ArrayList<Element>();
		try {
			String line = reader.readLine();
			if (line != null && line.startsWith("\uFEFF")) {
				line = line.substring(1);
			}
			if (line == null || !line.trim().equals(EXTM3U)) {
				throw new ParseException("not an m3u8 playlist: first line is " + line);
			}
			int lineNumber = 1;
			int duration = -1;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				if (line.startsWith(EXTINF)) {
					duration = parseDuration(line.substring(EXTINF.length()), lineNumber);
				} else if (!line.startsWith("#")) {
					try {
						elements.add(new Element(new URI(line), duration));
					} catch (URISyntaxException e) {
						throw new ParseException("bad URI at line " + lineNumber + ": " + line, e);
					}
					duration = -1;
				}
			}
		} catch (IOException e) {
			throw new ParseException("can't read the playlist", e);
		}
		return new Playlist(elements);
	}

	private static int parseDuration(String value, int lineNumber) throws ParseException {
		int comma = value.indexOf(',');
		String seconds = (comma >= 0 ? value.substring(0, comma) : value).trim();
		try {
			return Math.round(Float.parseFloat(seconds));
		} catch (NumberFormatException e) {
			throw new ParseException("bad #EXTINF duration at line " + lineNumber + ": " + seconds, e);
		}
	}

	public List<Element> getElements() {
		return mElements;
	}

	@Override
	public Iterator<Element> iterator() {
		return mElements.iterator();
	}
}
