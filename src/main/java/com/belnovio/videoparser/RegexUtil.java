/*
 * Runs a regex once and returns its first match as an array of groupCount + 1 slots with group 0
 * first. When nothing matches, every slot is an empty string; an optional group that took no part
 * in the match comes back as null.
 */
package com.belnovio.videoparser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtil {
    public static String[] matchGroups(String regexString, String contents) {
        Pattern ueP = Pattern.compile(regexString);
        Matcher m = ueP.matcher(contents);
        int gc = m.groupCount();
        String[] resultStr = new String[gc + 1];
        if (!m.find()) {
            for (int i = 0; i < gc + 1; i++) {
                resultStr[i] = "";
            }
        } else {
            for (int i = 0; i < gc + 1; i++) {
                resultStr[i] = m.group(i);
            }
        }
        return resultStr;
    }
}
