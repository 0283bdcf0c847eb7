/*
 * Stand-in for the iFLYTEK voiceads SDK's parameter names (com.iflytek.voiceads.AdKeys), which are
 * not part of this program: the positions of the press and the release of a click on an ad.
 */
package com.iflytek.voiceads;

public class AdKeys {
	public static final String CLICK_POS_DX = "click_pos_dx";
	public static final String CLICK_POS_DY = "click_pos_dy";
	public static final String CLICK_POS_UX = "click_pos_ux";
	public static final String CLICK_POS_UY = "click_pos_uy";
}
