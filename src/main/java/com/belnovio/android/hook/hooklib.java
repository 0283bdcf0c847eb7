package com.belnovio.android.hook;

public class hooklib {
	public static String tmpName = "com.elinkway.tvlive2"; 
	public native static void StartH(String src,String p1,String p2,String p3);
}
