package com.belnovio.videoparser;

public final class VideoIdHolder {
	public String videoId;
	public String label;
	final QQVideoParser owner;

	protected VideoIdHolder(QQVideoParser owner) {
		this.owner = owner;
		videoId = "";
		label = "";
	}
}
