/*
 * Holds param1 and param2 read from the jsCheckOutObj object, used to sign stream URLs.
 */
package com.belnovio.videoparser;

final class KankanCheckParams {
	public String firstParam;
	public String secondParam;
}
