/*
 * Lists native library variant constants; Unknown comes first, so its ordinal is 0.
 */
package com.belnovio.android.common;

public enum LibType {
	Unknown,
	Libv7aneon,
	Libv7avfpv3,
	Libv7a,
	Libv6vfp,
	Libv6,
	Libv5tevfp,
	Libv5te,
	Libx86;
}
