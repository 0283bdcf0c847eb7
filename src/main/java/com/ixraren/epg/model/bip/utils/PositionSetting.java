/*
 * Works out how much of the screen the picture fills, as a percentage, from the left offset stored
 * for the current video output mode. The constructor reads the mode property, then getOutput loads
 * that mode's offset and size properties into the pre_output_* strings, with defaults for unset
 * values. Next getCurSize picks the divisor zoom_pixel, and the parsed left offset is stored in
 * position_cur. getDisplayPercent then turns that offset into a percent, so it depends on the
 * constructor having run these steps in this order.
 */
package com.ixraren.epg.model.bip.utils;

import android.content.Context;
import android.util.Log;

import com.ixraren.epg.utils.CommonUtils;

/**
 * 读取当前输出模式的屏幕位置，计算显示比例
 */

public class PositionSetting {
	
	//full display constans
	private static final int OUTPUT480_FULL_WIDTH = 720;
	private static final int OUTPUT480_FULL_HEIGHT = 480;
	private static final int OUTPUT576_FULL_WIDTH = 720;
	private static final int OUTPUT576_FULL_HEIGHT = 576;
	private static final int OUTPUT720_FULL_WIDTH = 1280;
	private static final int OUTPUT720_FULL_HEIGHT = 720;
	private static final int OUTPUT1080_FULL_WIDTH = 1920;
	private static final int OUTPUT1080_FULL_HEIGHT = 1080;
	
	/**
	 * Property keys per output mode, grouped as left offset, top offset, width and height;
	 * getOutput reads exactly one group, chosen by the current mode.
	 */
	private static final String sel_480ioutput_x = "ubootenv.var.480ioutputx";
	private static final String sel_480ioutput_y = "ubootenv.var.480ioutputy";
	private static final String sel_480ioutput_width = "ubootenv.var.480ioutputwidth";
	private static final String sel_480ioutput_height = "ubootenv.var.480ioutputheight";
	
	private static final String sel_480poutput_x = "ubootenv.var.480poutputx";
	private static final String sel_480poutput_y = "ubootenv.var.480poutputy";
	private static final String sel_480poutput_width = "ubootenv.var.480poutputwidth";
	private static final String sel_480poutput_height = "ubootenv.var.480poutputheight";
	
	private static final String sel_576ioutput_x = "ubootenv.var.576ioutputx";
	private static final String sel_576ioutput_y = "ubootenv.var.576ioutputy";
	private static final String sel_576ioutput_width = "ubootenv.var.576ioutputwidth";
	private static final String sel_576ioutput_height = "ubootenv.var.576ioutputheight";
	
	private static final String sel_576poutput_x = "ubootenv.var.576poutputx";
	private static final String sel_576poutput_y = "ubootenv.var.576poutputy";
	private static final String sel_576poutput_width = "ubootenv.var.576poutputwidth";
	private static final String sel_576poutput_height = "ubootenv.var.576poutputheight";
	
	private static final String sel_720poutput_x = "ubootenv.var.720poutputx";
	private static final String sel_720poutput_y = "ubootenv.var.720poutputy";
	private static final String sel_720poutput_width = "ubootenv.var.720poutputwidth";
	private static final String sel_720poutput_height = "ubootenv.var.720poutputheight";
	
	private static final String sel_1080ioutput_x = "ubootenv.var.1080ioutputx";
	private static final String sel_1080ioutput_y = "ubootenv.var.1080ioutputy";
	private static final String sel_1080ioutput_width = "ubootenv.var.1080ioutputwidth";
	private static final String sel_1080ioutput_height = "ubootenv.var.1080ioutputheight";
	
	private static final String sel_1080poutput_x = "ubootenv.var.1080poutputx";
	private static final String sel_1080poutput_y = "ubootenv.var.1080poutputy";
	private static final String sel_1080poutput_width = "ubootenv.var.1080poutputwidth";
	private static final String sel_1080poutput_height = "ubootenv.var.1080poutputheight";
	
	private PositionCoor position_per = new PositionCoor();
	/**
	 * Holds the left offset of the current mode, parsed from pre_output_x by init; 0 when that
	 * string is not a valid integer.
	 */
	private PositionCoor position_cur = new PositionCoor();
	private String curOutputmode = "";//当前所选模式
	/**
	 * Raw property strings for the current mode; getOutput replaces an empty value with 0 for the
	 * offsets, or with the mode's full width or height for the size.
	 */
	private String pre_output_x = "";
	private String pre_output_y = "";
	private String pre_output_width = "";
	private String pre_output_height = "";
	/**
	 * Last percentage computed by getDisplayPercent; starts at 100, meaning the picture is not
	 * shrunk.
	 */
	private int size = 100;
	
	private static final String STR_OUTPUT_MODE = "ubootenv.var.outputmode";
	/**
	 * Substrings matched against the mode with contains, tried in this order by both getOutput and
	 * getCurSize, so a mode string such as 720p50hz counts as 720p.
	 */
	private String[] outputmode_array = {"480i", "480p", "576i", "576p", "720p", "1080i", "1080p"};
	/**
	 * Pixels of left offset per percent step. It is static, so a value set by getCurSize stays for
	 * later instances; modes that getCurSize leaves alone keep 2 or whatever an earlier instance
	 * set.
	 */
	private static int zoom_pixel = 2;
	Context mContext;
	
	/**
	 * Wraps a single left offset in pixels.
	 */
	private class PositionCoor {
		private int left;
	}
	
	/**
	 * All properties are read here, once, so later changes to them are only seen by a new
	 * instance.
	 */
	public PositionSetting(Context mContext) {
		this.mContext = mContext;
		this.init();
	}
	
	private void init() {
		//获取默认值 
		curOutputmode = CommonUtils.getSystemPropty(STR_OUTPUT_MODE);
		// getOutput must run before the parse below, because it fills the pre_output_x string that
		// the parse reads.
		getOutput(curOutputmode);	//获取分辨率对应的值
		getCurSize(curOutputmode);	//当前分辨率得到缩放值
		position_per.left = 0;	//默认left值	
		Log.v("pre_output_x",pre_output_x);
		try {
			// If the mode matched none of the known ones, pre_output_x stays empty,
			// Integer.valueOf throws, and left falls back to 0, which gives 100 percent.
			position_cur.left = Integer.valueOf(pre_output_x);
		} catch (Exception e) {
			position_cur.left = 0;
		}
	}
	
	public int getDisplayPercent() {
		// Integer division truncates: in 720p with an x offset of 30 and zoom_pixel 6 this gives
		// 100 - 5 = 95, and an offset of 32 also gives 95; with zoom_pixel 2 and an offset of 10
		// it is 95 as well.
		size = 100 -  position_cur.left / zoom_pixel;
		return size;
	}
	
	/**
	 * 根据当前分辨率确定缩放值，480/576 和 1080i 保留原值
	 */
	private void getCurSize(String get_outputmode) {
		// Only modes containing none of 480i, 480p, 576i or 576p can change the divisor: 720p sets
		// 6, 1080p sets 8, and 1080i or any other string leaves it unchanged.
		if (!get_outputmode.contains(outputmode_array[0]) && !get_outputmode.contains(outputmode_array[1])
				&& !get_outputmode.contains(outputmode_array[2]) && !get_outputmode.contains(outputmode_array[3])) {
			if (get_outputmode.contains(outputmode_array[4])) {
				zoom_pixel = 6;
			} else if (!get_outputmode.contains(outputmode_array[5]) && get_outputmode.contains(outputmode_array[6])) {
				zoom_pixel = 8;
			}
		}
	}
	
	
	/**
	 * 根据当前分辨率模式获取宽，高和左右偏移
	 */
	private void getOutput(String get_outputmode) {
		System.out.println("====get_outputmode=>"+get_outputmode);
		Log.v("Gank", "outputmode: " + get_outputmode);
		// Branches are tried in outputmode_array order and only the first match loads values, so
		// the mode picks exactly one property group; an unmatched mode leaves all four strings as
		// they were, empty on a new instance.
		if (get_outputmode.contains(outputmode_array[0])) {
			pre_output_x = CommonUtils.getSystemPropty(sel_480ioutput_x);
			pre_output_y = CommonUtils.getSystemPropty(sel_480ioutput_y);
			pre_output_width = CommonUtils.getSystemPropty(sel_480ioutput_width);
			pre_output_height = CommonUtils.getSystemPropty(sel_480ioutput_height);
			
			// An unset property comes back as an empty string here and is replaced, so the offsets
			// become 0 and the size becomes the full 720x480 frame.
			if (pre_output_x.equals("")) {
				pre_output_x = "0";
			}
			if (pre_output_y.equals("")) {
				pre_output_y = "0";
			}
			//宽值默认 720
			if (pre_output_width.equals("")) {
				pre_output_width = String.valueOf(OUTPUT480_FULL_WIDTH);
			}
			//高值默认 480
			if (pre_output_height.equals("")) {
				pre_output_height = String.valueOf(OUTPUT480_FULL_HEIGHT);
			}
		} else if (get_outputmode.contains(outputmode_array[1])) {
			pre_output_x = CommonUtils.getSystemPropty(sel_480poutput_x);
			pre_output_y = CommonUtils.getSystemPropty(sel_480poutput_y);
			pre_output_width = CommonUtils.getSystemPropty(sel_480poutput_width);
			pre_output_height = CommonUtils.getSystemPropty(sel_480poutput_height);
			
			if (pre_output_x.equals("")) {
				pre_output_x = "0";
			}
			if (pre_output_y.equals("")) {
				pre_output_y = "0";
			}
			//宽值默认 720
			if (pre_output_width.equals("")) {
				pre_output_width = String.valueOf(OUTPUT480_FULL_WIDTH);
			}
			//高值默认 480
			if (pre_output_height.equals("")) {
				pre_output_height = String.valueOf(OUTPUT480_FULL_HEIGHT);
			}
		} else if (get_outputmode.contains(outputmode_array[2])) {
			pre_output_x = CommonUtils.getSystemPropty(sel_576ioutput_x);
			pre_output_y = CommonUtils.getSystemPropty(sel_576ioutput_y);
			pre_output_width = CommonUtils.getSystemPropty(sel_576ioutput_width);
			pre_output_height = CommonUtils.getSystemPropty(sel_576ioutput_height);
			
			if (pre_output_x.equals("")) {
				pre_output_x = "0";
			}
			if (pre_output_y.equals("")) {
				pre_output_y = "0";
			}
			//宽值
			if (pre_output_width.equals("")) {
				pre_output_width = String.valueOf(OUTPUT576_FULL_WIDTH);
			}
			//高值
			if (pre_output_height.equals("")) {
				pre_output_height = String.valueOf(OUTPUT576_FULL_HEIGHT);
			}
		} else if (get_outputmode.contains(outputmode_array[3])) {
			pre_output_x = CommonUtils.getSystemPropty(sel_576poutput_x);
			pre_output_y = CommonUtils.getSystemPropty(sel_576poutput_y);
			pre_output_width = CommonUtils.getSystemPropty(sel_576poutput_width);
			pre_output_height = CommonUtils.getSystemPropty(sel_576poutput_height);
			
			if (pre_output_x.equals("")) {
				pre_output_x = "0";
			}
			if (pre_output_y.equals("")) {
				pre_output_y = "0";
			}
			//宽值
			if (pre_output_width.equals("")) {
				pre_output_width = String.valueOf(OUTPUT576_FULL_WIDTH);
			}
			//高值
			if (pre_output_height.equals("")) {
				pre_output_height = String.valueOf(OUTPUT576_FULL_HEIGHT);
			}
		} else if (get_outputmode.contains(outputmode_array[4])) {
			// 720p falls back to the full 1280x720 frame for unset sizes.
			pre_output_x = CommonUtils.getSystemPropty(sel_720poutput_x);
			pre_output_y = CommonUtils.getSystemPropty(sel_720poutput_y);
			pre_output_width = CommonUtils.getSystemPropty(sel_720poutput_width);
			pre_output_height = CommonUtils.getSystemPropty(sel_720poutput_height);
			
			if (pre_output_x.equals("")) {
				pre_output_x = "0";
			}
			if (pre_output_y.equals("")) {
				pre_output_y = "0";
			}
			//宽值默认1280
			if (pre_output_width.equals("")) {
				pre_output_width = String.valueOf(OUTPUT720_FULL_WIDTH);
			}
			//高值默认720
			if (pre_output_height.equals("")) {
				pre_output_height = String.valueOf(OUTPUT720_FULL_HEIGHT);
			}
		} else if (get_outputmode.contains(outputmode_array[5])) {
			// 1080i and 1080p both fall back to the full 1920x1080 frame for unset sizes.
			pre_output_x = CommonUtils.getSystemPropty(sel_1080ioutput_x);
			pre_output_y = CommonUtils.getSystemPropty(sel_1080ioutput_y);
			pre_output_width = CommonUtils.getSystemPropty(sel_1080ioutput_width);
			pre_output_height = CommonUtils.getSystemPropty(sel_1080ioutput_height);
			
			if (pre_output_x.equals("")) {
				pre_output_x = "0";
			}
			if (pre_output_y.equals("")) {
				pre_output_y = "0";
			}
			//宽值默认 1920
			if (pre_output_width.equals("")) {
				pre_output_width = String.valueOf(OUTPUT1080_FULL_WIDTH);
			}
			//高值默认1080
			if (pre_output_height.equals("")) {
				pre_output_height = String.valueOf(OUTPUT1080_FULL_HEIGHT);
			}
		} else if (get_outputmode.contains(outputmode_array[6])) {
			pre_output_x = CommonUtils.getSystemPropty(sel_1080poutput_x);
			pre_output_y = CommonUtils.getSystemPropty(sel_1080poutput_y);
			pre_output_width = CommonUtils.getSystemPropty(sel_1080poutput_width);
			pre_output_height = CommonUtils.getSystemPropty(sel_1080poutput_height);
			
			if (pre_output_x.equals("")) {
				pre_output_x = "0";
			}
			if (pre_output_y.equals("")) {
				pre_output_y = "0";
			}
			//宽值默认 1920
			if (pre_output_width.equals("")) {
				pre_output_width = String.valueOf(OUTPUT1080_FULL_WIDTH);
			}
			//高值默认1080
			if (pre_output_height.equals("")) {
				pre_output_height = String.valueOf(OUTPUT1080_FULL_HEIGHT);
			}
		}
		Log.v("Gank", "pre_output_x: " + pre_output_x);
		Log.v("Gank", "pre_output_y: " + pre_output_y);
	}
	
}
