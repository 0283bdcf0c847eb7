/*
 * Stand-in for the TV device framework (com.ixraren.framework.tv, the TV set's system library,
 * not part of this program): a device without TV inputs or tuners. Properties are kept in memory.
 */
package com.ixraren.framework.tv;

public class Program extends TvProperties {
	public static final Key<String> PROP_NAME = new Key<String>("name");
	public static final Key<Long> PROP_START_TIME = new Key<Long>("start_time");
	public static final Key<Integer> PROP_DURATION = new Key<Integer>("duration");
	public static final Key<String> PROP_DESCRIPTION = new Key<String>("description");
}
