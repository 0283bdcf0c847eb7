package com.ixraren.player.view;

/**
 * Watches the buffering of a play shown by the UI and reports it as events of the play info:
 * too many bufferings (EVENT_MANY_BUFFERING, extra = count), one long buffering
 * (EVENT_LONG_BUFFERING) and the end of a bad period (EVENT_BUFFERING_RECOVERED).
 */
public abstract class PlayBufferingMonitor {
	public static final int EVENT_MANY_BUFFERING = 65536;
	public static final int EVENT_LONG_BUFFERING = 65537;
	public static final int EVENT_BUFFERING_RECOVERED = 65538;
}
