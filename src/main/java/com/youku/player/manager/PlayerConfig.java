package com.youku.player.manager;

/**
 * The in-memory player settings of one partner (see PlayerSettings): skip header and tail, the
 * user's cookie and tokens, preferred definition, continue play, adverts (pre, mid, pause), serial
 * play and small window.
 */
public class PlayerConfig {
	private boolean skipHeader = true;
	private boolean skipTail = true;
	private String userCookie = "";
	private String pToken = "";
	private String sToken = "";
	private int preferDefinition = PlayEvent.PE_QUALITY_HD2;
	private boolean continuePlay = true;
	private boolean playAdvert = true;
	private boolean playMidAdvert = true;
	private boolean playPauseAdvert = true;
	private boolean serial = false;
	private boolean playerIsSmall = false;

	public void setSkipHeader(boolean isNeedSkip) {
		skipHeader = isNeedSkip;
	}

	public boolean isSkipHeader() {
		return skipHeader;
	}

	public void setSkipTail(boolean isNeedSkip) {
		skipTail = isNeedSkip;
	}

	public boolean isSkipTail() {
		return skipTail;
	}

	public void setUserCookie(String cookie) {
		userCookie = cookie;
	}

	public String getUserCookie() {
		return userCookie;
	}

	public void setPToken(String token) {
		pToken = token;
	}

	public String getPToken() {
		return pToken;
	}

	public void setSToken(String token) {
		sToken = token;
	}

	public String getSToken() {
		return sToken;
	}

	public void setPreferDefinition(int definition) {
		preferDefinition = definition;
	}

	public int getPreferDefinition() {
		return preferDefinition;
	}

	public void setContinuePlay(boolean isNeedContinuePlay) {
		continuePlay = isNeedContinuePlay;
	}

	public boolean isContinuePlay() {
		return continuePlay;
	}

	public void setPlayAdvert(boolean isNeedPlayAdvert) {
		playAdvert = isNeedPlayAdvert;
	}

	public boolean isPlayAdvert() {
		return playAdvert;
	}

	public void setPlayMidAdvert(boolean isNeedPlayMidAdvert) {
		playMidAdvert = isNeedPlayMidAdvert;
	}

	public boolean isPlayMidAdvert() {
		return playMidAdvert;
	}

	public void setPlayPauseAdvert(boolean isNeedPlayPauseAdvert) {
		playPauseAdvert = isNeedPlayPauseAdvert;
	}

	public boolean isPlayPauseAdvert() {
		return playPauseAdvert;
	}

	public void setPlayerIsSmall(boolean isSmall) {
		playerIsSmall = isSmall;
	}

	public boolean isPlayerIsSmall() {
		return playerIsSmall;
	}

	public void setSerial(boolean isNeedSerial) {
		serial = isNeedSerial;
	}

	public boolean isSerial() {
		return serial;
	}
}
