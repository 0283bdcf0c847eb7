package com.belnovio.android.render;

/**
 * A clock for the head tracking maths; now() in nanoseconds.
 */
public interface TimeSource {
	long now();
}
