/*
 * Stand-in for the iFLYTEK voiceads SDK's error value (com.iflytek.voiceads.AdError), which is not
 * part of this program.
 */
package com.iflytek.voiceads;

public class AdError {
	public static final int NO_AD = 70200;

	final int mCode;
	final String mDescription;

	public AdError(int code, String description) {
		mCode = code;
		mDescription = description;
	}
}
