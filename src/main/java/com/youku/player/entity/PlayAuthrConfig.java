package com.youku.player.entity;

/**
 * The play authorisation state of the app (0 until the server configured it).
 */
public class PlayAuthrConfig {
	public int state;

	public PlayAuthrConfig(int state) {
		this.state = state;
	}
}
