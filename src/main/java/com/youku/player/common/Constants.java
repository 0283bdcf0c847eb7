package com.youku.player.common;

/**
 * Constants shared by the player.
 */
public class Constants {
	/** The partner whose in-memory settings the player uses. */
	public static final String SUB_PARTNER = "default";
}
