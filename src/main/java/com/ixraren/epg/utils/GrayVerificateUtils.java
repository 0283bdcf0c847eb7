/*
 * Builds the gray-release verification request URL from device, app and launcher values, signed
 * with an MD5 over those values and one randomly chosen pwdList entry. sContext must be set first,
 * because generateGrayUrl reads it to look up the launcher channel.
 */
package com.ixraren.epg.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 灰度验证的工具类。
 */
public class GrayVerificateUtils {

	/**
	 * When this is null, getLauncherChannel fails inside its try block and the channel comes out
	 * empty.
	 */
	public static Context sContext = null;

	/**
	 * 加密的密码列表。
	 */
	public final static String[] pwdList = { "PASSWORD_PLACEHOLDER_1", "PASSWORD_PLACEHOLDER_2", "PASSWORD_PLACEHOLDER_3", "PASSWORD_PLACEHOLDER_4" };

	/**
	 * 灰度验证的请求地址参数的顺序为：host，平台，渠道号，版本号，批次，
	 * 设备类型（厂商|型号|设备），固件渠道号，密码的编号，加密串。
	 */
	public static String	GRAY_URL_PARAMS	= "%schannelconfig?platform=%s&channel=%s&sv=%s&batch=%s&devicetype=%s&oschannel=%s&ptno=%d&encrypt=%s";

	public static String	params			= null;

	/**
	 * Returns null when either argument is null or empty; otherwise it fills GRAY_URL_PARAMS in
	 * order, with the batch left empty.
	 */
	public static String generateGrayUrl(String host,String tv){
		if(host == null || tv == null || host.equals("") || tv.equals("")){
			return null;
		}
		//确定要发送灰度验证协议的url
		String channel = AtvUtils.getChannelCode();
		String version = AtvUtils.getAppVersionName();
		String devType = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.DEVICE;
		String oschannel = getLauncherChannel(sContext);
		// Truncation gives 0 to length-2, so with four entries ptno is 0, 1 or 2; ptno is sent in
		// the URL next to the hash.
		int ptno = (int) (Math.random() * (pwdList.length - 1));
		// The hash input puts "$$" only after channel; devType, oschannel and the chosen entry are
		// joined directly.
		String encrypt = MD5Utils.MD5_32(channel + "$$" + devType + oschannel + pwdList[ptno]);
		String url = String.format(GRAY_URL_PARAMS, host, encodeParam(tv), encodeParam(channel), encodeParam(version), "", encodeParam(devType), encodeParam(oschannel), ptno, encodeParam(encrypt));

		return url;
	}

	/**
	 * Null stays null, which String.format then writes as the text "null".
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * 得到oschannel。
	 */
	public static String getLauncherChannel(Context context) {
		// Reads channel_id from the launcher package's launcher_config preferences; any failure,
		// including a missing package, yields "".
		Context con = null;
		String result = "";
		try{
			con = context.createPackageContext("com.ixraren.launcher", Context.CONTEXT_IGNORE_SECURITY );
			SharedPreferences sp = con.getSharedPreferences("launcher_config", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
			result = sp.getString("channel_id", "");
		}catch(Exception e){}
	    return result;
	}
	

}
