/*
 * Builds a play-auth URL from MengkanIp and the three values given to the constructor. As a side
 * effect it sets the shared static UriUtils.Play_Type from the VIP flag.
 */
package com.ixraren.epg.play;

import com.ixraren.epg.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayFactoryMengkan extends PlayFactory {

	public static final String MengkanIp = UriUtils.MengkanIp;

	private String playUrlMengkan;
	private String playTypeMengkan;
	private String playIdMengkan;

	public PlayFactoryMengkan(boolean isVip) {
		super(isVip);
	}

	public PlayFactoryMengkan(String url, String type, String idMengkan, boolean isVip) {
		super(isVip);
		this.playUrlMengkan = url;
		this.playTypeMengkan = type;
		this.playIdMengkan = idMengkan;
	}

	@Override
	protected String createUri(List<String> arg0) {
		UriUtils.Play_Type = isVip ? "ppbox.launcher.vip" : "ppbox.launcher";
		// With playstr "abc", type "1" and o "7" this yields MengkanIp +
		// "svc/v1/play/auth?playstr=abc&type=1&o=7". The isVip-only constructor leaves all three
		// null, which format writes as "null".
		String url = String.format("%ssvc/v1/play/auth?playstr=%s&type=%s&o=%s", MengkanIp, playUrlMengkan, playTypeMengkan,
				playIdMengkan);
		return url;
	}

	public String getPlayUrl() {
		return createUri(new ArrayList<String>());
	}
}
