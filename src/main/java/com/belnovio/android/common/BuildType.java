/*
 * Parses a name into a BuildType, returning None for empty input or any name valueOf rejects.
 */
package com.belnovio.android.common;

import com.belnovio.android.util.Utility;

public enum BuildType {
	None,
	Official,
	Beta,
	Dev,
	WorldCup;

	public static BuildType parse(String str) {
		if(Utility.stringIsEmpty(str))
			return None;
		try {
			return BuildType.valueOf(str);
		}
		catch(Exception e) {

		}
		return None;
	}
}
