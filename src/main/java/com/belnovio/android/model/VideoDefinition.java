/*
 * Defines the video quality levels and converts them to and from the integer codes 0 through 7.
 * valueOfInt and intValue invert each other for codes 0–7. merge folds 1080P into BluRay and 720P
 * into HD2, in either the enum form or the integer form.
 */
package com.belnovio.android.model;

public enum VideoDefinition {
	VideoDefinition_None,
	VideoDefinition_SD,
	VideoDefinition_HD,
	VideoDefinition_HD2,
	VideoDefinition_BluRay,
	VideoDefinition_720P,
	VideoDefinition_1080P,
	VideoDefinition_4K;
	
	/**
	 * Codes outside 0–7, such as 8 or -1, fall back to SD rather than None or an exception.
	 */
	public static VideoDefinition valueOfInt(int value) {
		VideoDefinition videoDefinition = VideoDefinition_SD;
		
		switch(value) {
		case 0:
			videoDefinition = VideoDefinition_None;
			break;
		case 1:
			videoDefinition = VideoDefinition_SD;
			break;
		case 2:
			videoDefinition = VideoDefinition_HD;
			break;
		case 3:
			videoDefinition = VideoDefinition_HD2;
			break;
		case 4:
			videoDefinition = VideoDefinition_BluRay;
			break;
		case 5:
			videoDefinition = VideoDefinition_720P;
			break;
		case 6:
			videoDefinition = VideoDefinition_1080P;	
			break;
		case 7:
			videoDefinition = VideoDefinition_4K;
			break;
		default:
			break;
		}
		
		return videoDefinition;
	}
	
	/**
	 * The codes are written out rather than taken from ordinal(), so reordering the constants
	 * would not change them. A null argument throws NullPointerException at the switch.
	 */
	public static int intValue(VideoDefinition videoDefinition) {
		int value = 0;
		
		switch(videoDefinition) {
		case VideoDefinition_None:
			break;
		case VideoDefinition_SD:
			value = 1;
			break;
		case VideoDefinition_HD:
			value = 2;
			break;
		case VideoDefinition_HD2:
			value = 3;
			break;
		case VideoDefinition_BluRay:
			value = 4;
			break;
		case VideoDefinition_720P:
			value = 5;
			break;
		case VideoDefinition_1080P:
			value = 6;
			break;
		case VideoDefinition_4K:
			value = 7;
			break;			
		}
		
		return value;
	}
	
	/**
	 * 混用BluRay与1080P，HD2与720P
	 */
	public static VideoDefinition merge(VideoDefinition videoDefinition) {
		// A null argument is returned unchanged, because only == comparisons are made.
		if(videoDefinition == VideoDefinition.VideoDefinition_1080P)
			videoDefinition = VideoDefinition.VideoDefinition_BluRay;
		else if(videoDefinition == VideoDefinition.VideoDefinition_720P)
			videoDefinition = VideoDefinition.VideoDefinition_HD2;
		
		return videoDefinition;
	}
	
	/**
	 * 混用BluRay与1080P，HD2与720P
	 */
	public static int merge(int value) {
		// Works on codes: 6 becomes 4 and 5 becomes 3. Every other int, including out-of-range
		// ones such as 42, is returned as it is.
		if(value == VideoDefinition.intValue(VideoDefinition.VideoDefinition_1080P))
			value = VideoDefinition.intValue(VideoDefinition.VideoDefinition_BluRay);
		else if(value == VideoDefinition.intValue(VideoDefinition.VideoDefinition_720P))
			value = VideoDefinition.intValue(VideoDefinition.VideoDefinition_HD2);
		return value;
	}
}
