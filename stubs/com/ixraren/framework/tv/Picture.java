/*
 * Stand-in for the TV device framework (com.ixraren.framework.tv, the TV set's system library,
 * not part of this program): a device without TV inputs or tuners. Properties are kept in memory.
 */
package com.ixraren.framework.tv;

public class Picture extends TvProperties {
	public enum Mode { STANDARD, VIVID, SOFT, USER }

	public enum AvMode { OFF, CINEMA, SPORT, GAME }

	public enum ZoomMode { AUTO, _4X3, _16X9, DOTBYDOT, FULL, ZOOM }

	public static final MutableKey<Mode> PROP_MODE = new MutableKey<Mode>("picture_mode");
	public static final MutableKey<AvMode> PROP_AV_MODE = new MutableKey<AvMode>("av_mode");
	public static final MutableKey<ZoomMode> PROP_ZOOM_MODE = new MutableKey<ZoomMode>("zoom_mode");
}
