/*
 * Holds the two values from jsCheckOutObj that feed the play-URL key.
 */
package com.belnovio.videoparser;

final class CheckParams {
	public String checkParam1;
	public String checkParam2;
	final KankanParser parser;

	CheckParams(KankanParser parser) {
		this.parser = parser;
	}
}
