/*
 * Describes one downloadable resource: its name, download URL, checksum, version and type, as read
 * by the loader.
 */
package com.belnovio.android.resource;

/***
 * this interface for resource loader,
 * app should implements this interface to support resource loader.
 */
public interface IResourceInfo {
	String getName();
	String getUrl();
	String getMd5();
	long getVersion();
	ResourceType getType();
}
