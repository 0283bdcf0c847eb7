/*
 * Per-request parameters: the constructor sets defaults, then gives platform a random value from 0
 * to 7, product a new createRandomToken hash and uid the shared sessionId.
 */
package com.belnovio.videoparser;

import java.util.Random;

public final class ParseParams {
	public int platform;
	public String videoId;
	public String product;
	public String label;
	public String uid;
	public String playlistId;
	public String payFlag;
	final SohuVideoParser owner;

	public ParseParams(SohuVideoParser parser) {
		super();
		owner = parser;
		platform = 0;
		product = "web";
		label = "";
		videoId = "";
		playlistId = "";
		uid = SohuVideoParser.sessionId;
		payFlag = "0";
		Random random = new Random();
		platform = random.nextInt(8);
		product = SohuVideoParser.createRandomToken();
	}
}
