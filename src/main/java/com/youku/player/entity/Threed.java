package com.youku.player.entity;

/**
 * The 3D format of a video in the old play info answer.
 */
public class Threed {
	public int is_3d;
	public String format;
}
