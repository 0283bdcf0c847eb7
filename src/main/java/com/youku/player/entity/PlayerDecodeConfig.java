package com.youku.player.entity;

/**
 * The player configuration the server answers for the device: decoder per definition, P2P, HLS
 * v3 and H.265 support, the highest definition, app statistics and advert settings.
 */
public class PlayerDecodeConfig {
	public PlayerTypes player_types;
	public int p2p;
	public int hls_v3;
	public int h265;
	public int resolution;
	public boolean enable;
	public int report_period;
	public int ad_detail;
	public int ad_time_out;
	public int midad_time_out;
}
