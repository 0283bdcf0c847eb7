package com.youku.player.manager;

/**
 * The in-memory player settings of one partner (see PlayerSettings): skip header and tail, the
 * user's cookie and tokens, preferred definition, continue play, adverts (pre, mid, pause), serial
 * play and small window. Overloads of the same letter are the setter and getter of one setting.
 */
public class g {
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

	public void a(boolean isNeedSkip) {
		skipHeader = isNeedSkip;
	}

	public boolean a() {
		return skipHeader;
	}

	public void b(boolean isNeedSkip) {
		skipTail = isNeedSkip;
	}

	public boolean b() {
		return skipTail;
	}

	public void a(String cookie) {
		userCookie = cookie;
	}

	public String a_6() {
		return userCookie;
	}

	public void b(String token) {
		pToken = token;
	}

	public String b_4() {
		return pToken;
	}

	public void c(String token) {
		sToken = token;
	}

	public String c_4() {
		return sToken;
	}

	public void a(int definition) {
		preferDefinition = definition;
	}

	public int a_5() {
		return preferDefinition;
	}

	public void d(boolean isNeedContinuePlay) {
		continuePlay = isNeedContinuePlay;
	}

	public boolean d() {
		return continuePlay;
	}

	public void e(boolean isNeedPlayAdvert) {
		playAdvert = isNeedPlayAdvert;
	}

	public boolean e() {
		return playAdvert;
	}

	public void f(boolean isNeedPlayMidAdvert) {
		playMidAdvert = isNeedPlayMidAdvert;
	}

	public boolean f() {
		return playMidAdvert;
	}

	public void g(boolean isNeedPlayPauseAdvert) {
		playPauseAdvert = isNeedPlayPauseAdvert;
	}

	public boolean g() {
		return playPauseAdvert;
	}

	public void h(boolean isSmall) {
		playerIsSmall = isSmall;
	}

	public boolean h() {
		return playerIsSmall;
	}

	public void j(boolean isNeedSerial) {
		serial = isNeedSerial;
	}

	public boolean j() {
		return serial;
	}
}
