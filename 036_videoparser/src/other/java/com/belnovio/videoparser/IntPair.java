/*
 * Mutable holder of two ints whose public fields are read and written directly.
 */
package com.belnovio.videoparser;

final class IntPair {
	public IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}
	public int first;
	public int second;
}
