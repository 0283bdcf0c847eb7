/*
 * Base subtitle entry: a type plus start time and duration.
 */
package com.belnovio.android.player;

public abstract class Subtitle {

	/**
	 * 字幕类型
	 */
	public int type;
	/**
	 * 该字幕开始时间
	 */
	public long start;
	/**
	 * 该字幕持续时间
	 */
	public long duration;

}
