/*
 * Stand-in for the BIP statistics SDK's app types (com.ixraren.statistic, an analytics library that
 * is not part of this program).
 */
package com.ixraren.statistic.parameters;

public enum BipAPPType {
	SMART_IPAD,
	SMART_PHONE,
	SMART_TV
}
