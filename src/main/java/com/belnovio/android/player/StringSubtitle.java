/*
 * Subtitle whose payload is raw bytes, with start and duration set at construction; toString
 * prints the bytes as numbers.
 */
package com.belnovio.android.player;

import java.util.Arrays;

public final class StringSubtitle extends Subtitle {

	public byte[] data;

	public StringSubtitle(byte rawData[], long start, long duration) {
		super();
		this.data = rawData;
		this.start = start;
		this.duration = duration;

	}

	public String toString() {
		return "StringSubtitle [string=" + Arrays.toString(data) + ", start="
				+ start + ", duration=" + duration + ", type=" + type + "]";
	}

}
