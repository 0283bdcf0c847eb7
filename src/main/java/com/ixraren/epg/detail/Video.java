/*
 * Abstract base for a video that exposes an id, a title and whether it is virtual.
 */
package com.ixraren.epg.detail;

public abstract class Video {
	public abstract String getId();
	public abstract String getTitle();
	public abstract boolean isVirtual();
}
