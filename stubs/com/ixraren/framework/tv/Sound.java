/*
 * Stand-in for the TV device framework (com.ixraren.framework.tv, the TV set's system library,
 * not part of this program): a device without TV inputs or tuners. Properties are kept in memory.
 */
package com.ixraren.framework.tv;

public class Sound extends TvProperties {
	public enum Mode { STANDARD, MUSIC, MOVIE, NEWS, USER }

	public static final MutableKey<Mode> PROP_MODE = new MutableKey<Mode>("sound_mode");
}
