/*
 * Wraps calls into the classes c and b of an imported SDK package: a start call, address rewriting
 * for vod, preload and live sources, version queries, and domain selection. The start result is
 * cached in static fields, and the status getters only return those fields, so they are meaningful
 * only after p2pAccStart has run. The address methods return the source address unchanged when the
 * call throws.
 */
package com.youku.player.base.utils;

import android.content.Context;
import android.util.Log;

import com.aliyun.pcdnsdk.b;
import com.aliyun.pcdnsdk.c;
import com.youku.player.base.logger.LG;
import com.youku.player.manager.AppContext;
import com.youku.player.utils.DeviceInfo;

public class P2PAcceleraterUtils {

	private static final String P2P_DOMAIN_CIBN = "";
	private static final String P2P_DOMAIN_WASU = "";
	private static final String P2P_DOMAIN_YOUKU = "";
	private static final String TAG = "P2PAcceleraterUtils";
	public static final String CLIENT_ID = "";

	private static boolean p2pVodIsStart=false;
	private static boolean p2pLiveIsStart=false;

	/**
	 * Passed as the third argument to c.a for vod and live address requests.
	 */
	private static int P2PSPEED = 5;
	private static int p2pVodStartResult = 0;
	private static int p2pLiveStartResult = 0;

	/**
	 * Passes DeviceInfo.DEVICEID and the pid from AppContext's play params to c.a. The vod flag is
	 * true only when c.a returns 0, and the raw code is kept for getP2PVodStartResult. If anything
	 * throws, both fields keep their previous values.
	 */
	public static void p2pAccStart(Context context){
		try {
			String deviceID = DeviceInfo.DEVICEID;
			final int startResult = c.a(context, "", "", deviceID, AppContext.getInstance().playParams.pid, "");
			p2pVodIsStart = startResult == 0;

			p2pVodStartResult = startResult;
			
			LG.d(TAG, ""+startResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getP2PVodStartResult(){
		return p2pVodStartResult;
	}
	public static int getP2PLiveStartResult(){
		return p2pLiveStartResult;
	}

	public static boolean getP2PAccVodIsStart(){
		return p2pVodIsStart;
	}

	public static boolean getP2PAccLiveIsStart(){
		return p2pLiveIsStart;
	}

	public static String p2pAccGetPCDNAddressVod(String sourceAddress){
		String result = sourceAddress;
		// If c.a throws, result still holds sourceAddress, so a failure falls back to the original
		// address.
		try{
			result = c.a("", sourceAddress, P2PSPEED);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	public static String p2pAccGetPCDNAddressVodPreload(String sourceAddress){
		String result2 = sourceAddress;
		try{
			// Same fallback as the vod lookup, but passes the "preload_ad" tag in place of
			// P2PSPEED.
			result2 = c.a("", sourceAddress, "preload_ad");
		}catch(Exception e){
			e.printStackTrace();
		}
		return result2;
	}


	public static String p2pAccGetPCDNAddressLive(String sourceAddress){
		String result2 = sourceAddress;
		try{
			// Uses "live" as the first argument and falls back to the source address on failure.
			result2 = c.a("live", sourceAddress, P2PSPEED);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result2;
	}

	public static String p2pAccGetVersionVod(){
		// Unlike the address methods, not wrapped in try, so any exception from c.b reaches the
		// caller.
		return c.b("", "version", "--");
	}

	public static String p2pAccGetVersionLive(){
		return c.b("live", "version", "--");
	}

    /**
     * Maps 1 to P2P_DOMAIN_YOUKU, 3 to P2P_DOMAIN_CIBN, and 2 or any other value to
     * P2P_DOMAIN_WASU, e.g. 0 selects P2P_DOMAIN_WASU. Any Throwable from b.a is caught and
     * printed.
     */
    public static void setDomain(int pcdnDomain){
        try {
            String domain = "";
            switch (pcdnDomain) {
                case 1:
                    domain = P2P_DOMAIN_YOUKU;
                    break;
                case 2:
                default:
                    domain = P2P_DOMAIN_WASU;
                    break;
                case 3:
                    domain = P2P_DOMAIN_CIBN;
                    break;
            }
            Log.d(TAG, "setDomain domainType : "+pcdnDomain+" ,p2pDomain : "+domain);
            b.a(domain);
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

	/**
	 * Hands the string to b.a unchecked; a Throwable is caught and printed as in the int overload.
	 */
	public static void setDomain(String pcdnDomain){
		try {
			Log.d(TAG, "setDomain domainValue : "+pcdnDomain);
			b.a(pcdnDomain);

		}catch (Throwable e){
			e.printStackTrace();
		}

	}
}
