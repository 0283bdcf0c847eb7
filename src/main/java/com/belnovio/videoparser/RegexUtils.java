/*
 * Returns the whole match and every capture group of the first match of regex in contents, or an
 * empty string for each of them when nothing matches.
 */
package com.belnovio.videoparser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtils {
	public static String[] matchGroups(String regex, String contents) {

		Matcher m = Pattern.compile(regex).matcher(contents);
		int count = m.groupCount();
		String[] values = new String[count + 1];
		if (m.find()) {
			for (int i = 0; i < values.length; i++) {
				values[i] = m.group(i);

			}
		} else {
			for (int i = 0; i < values.length; i++) {
				values[i] = "";
			}
		}
		return values;
	}
}
