package com.ixraren.player;

import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;

/**
 * What the player's media engine may offer beyond android.media.MediaPlayer: its capability names,
 * joining two programs into one play, switching the source without a new prepare, and the base
 * time of a live stream.
 */
public interface MediaExtensions {

	String[] getCaps();

	PlayInfo joint(PlayPackage pack, PlayInfo info, PlayInfo lastInfo);

	boolean switchSource(String url, int completeRequired);

	long getLiveBaseTime();
}
