/*
 * Routes data requests and data-transformation calls to whichever IDataPlugin PluginFactory
 * currently supplies. When no plugin is loaded, it returns null or a fallback chosen by the
 * caller. getData and callMethod are the two entry points, and both fetch the plugin afresh on
 * every call; the typed variants wrap them and convert or type-check the result. handleData calls
 * the plugin method "datahandler" with the arguments type, data and tag, and the handle*Data
 * variants give back the original input unless the plugin returns an object of the same kind.
 */
package com.belnovio.android.plugin;

import com.belnovio.android.util.Utility;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataPluginHelper {

	/**
	 * Type codes that handleData passes as the first element of the "datahandler" argument array;
	 * the plugin decides what each one means.
	 */
	public static final int TYPE_DATAHANDLER_TILE = 1;
	public static final int TYPE_DATAHANDER_TOPICITEM = 2;
	public static final int TYPE_DATAHANDER_PLAYITEM = 3;
	public static final int TYPE_DATAHANDER_PLAYSOURCE = 4;
	public static final int TYPE_DATAHANDER_INDEXRES = 100;
	public static final int TYPE_DATAHANDLER_FILTER_URL = 10000;
	public static final int TYPE_DATAHANDLER_FILTER_DATA_EPISODELIST = 10005;
	public static final int TYPE_DATAHANDLER_FILTER_DATA_HOME = 10001;
	public static final int TYPE_DATAHANDLER_FILTER_DATA_NAV = 10002;
	public static final int TYPE_DATAHANDLER_FILTER_DATA_VIDEOLIST = 10003;
	public static final int TYPE_DATAHANDLER_FILTER_DATA_VIDEOINFO = 10004;
	public static final int TYPE_DATAHANDLER_FILTER_DATA_SOURCEINFO = 10006;
	public static final int TYPE_DATAHANDLER_FILTER_DATA_VODPLAYLIST = 10007;
	public static final int TYPE_DATAHANDLER_FILTER_DATA_TOPICITEMLIST = 10008;
	public static final int TYPE_DATAHANDLER_FILTER_DATA_LIVE = 10009;
	public static final int TYPE_DATAHANDLER_FILTER_DATA_LIVESOURCE = 10010;
	public static final int TYPE_DATAHANDLER_FILTER_DATA_AD = 10011;
	public static final int TYPE_DATAHANDLER_FILTER_DATA_TVFILTER = 10012;
	public static final int TYPE_DATAHANDLER_FILTER_DATA_INDEXJSON = 10013;
	public static final int TYPE_DATAHANDLER_FILTER_DATA_METROBODY = 10014;
	
	/**
	 * Type codes for getData; several share numeric values with the handler codes above, so the
	 * int alone does not tell the plugin which group it came from.
	 */
	public final static int TYPE_DATA_MYAPP = 10001;
	public final static int TYPE_DATA_YUNPAN = 10002;
	public final static int TYPE_DATA_MOLIVIDEO = 10003;
	public final static int TYPE_DATA_BELNOVIO = 10004;
	public final static int TYPE_DATA_SUPPORTSTARTUP = 10005;
	public final static int TYPE_DATA_VODPLAYLIST = 10006;
	public final static int TYPE_DATA_NOSOURCELOG = 10007;
	public final static int TYPE_DATA_APIERRORLOG = 10008;
	public final static int TYPE_DATA_RELATIVEVIDEO = 10009;
	public final static int TYPE_DATA_CIBNPLAY = 10010;
	public final static int TYPE_DATA_INSTALLAPP = 10011;
	public final static int TYPE_DATA_CHECKPLAYSOURCE = 10012;
	public final static int TYPE_DATA_LETV = 10013;
	public final static int TYPE_DATA_LETVPLAY = 10014;
	public final static int TYPE_DATA_CHECKDNS = 10015;
	public final static int TYPE_DATA_QIYIGUO = 10016;
	public final static int TYPE_DATA_ISTV = 10017;
	public final static int TYPE_DATA_OVERLAYSHOW = 10018;
	public final static int TYPE_DATA_OVERLAYRESTART = 10019;
	public final static int TYPE_DATA_SHOWAD = 10020;
	public final static int TYPE_DATA_YOUKUVIP = 10021;
	public final static int TYPE_DATA_YOUKUVIPPLAY = 10022;
	
	public final static int TYPE_DATA_MPTV_RECOMMEND = 20001;
	public final static int TYPE_DATA_MPTV_UPGRADE = 20002;
	public final static int TYPE_DATA_MPTV_RECOMMENDAPP = 20003;
	
	
	/**
	 * Looks the plugin up on each call instead of caching it, so a plugin set later in
	 * PluginFactory is used on the next call; returns null when no plugin is present.
	 */
	public static Object getData(int type, Map<String, Object> map)
	{
        IDataPlugin plugin = PluginFactory.single().getDataPlugin();
        return plugin != null ? plugin.getData(type, map) : null;
	}
	
	public static int getDataInt(int type, Map<String, Object> map, int defaultValue)
	{
		// A missing plugin yields null here, and how null or unparsable results map to
		// defaultValue is left to Utility.parseInt.
		Object obj = getData(type, map);
		return Utility.parseInt(obj, defaultValue);
	}
	
	public static boolean getDataBoolean(int type, Map<String, Object> map, boolean defaultValue)
	{
		Object obj = getData(type, map);
		return Utility.parseBoolean(obj, defaultValue);
	}
	
	public static Object callMethod(String method, Object[] args)
	{
        IDataPlugin plugin = PluginFactory.single().getDataPlugin();
        return plugin != null ? plugin.callMethod(method, args) : null;
	}
	
	/**
	 * Returns null rather than false when there is no plugin or the result is not a Boolean, so
	 * callers must check for null before unboxing.
	 */
	public static Boolean callMethodBoolean(String method, Object[] args)
	{
		Object result = callMethod(method, args);
		return result != null & result instanceof Boolean ? (Boolean)result : null;
	}
	
	public static Object handleData(int type, Object data)
	{
		// Passes a null tag, which the overload below logs as the text "null".
		return handleData(type,data,null);
	}

	public static Object handleData(int type, Object data, Object tag)
	{
		// The tag is replaced by "null" when absent, so toString is only called on a real object.
		Utility.LogD("handleData", String.format("handleData type=%d tag=%s",type, tag == null ? "null" : tag.toString()));
		// The plugin receives the arguments in the order type, data, tag.
		return callMethod("datahandler", new Object[]{type, data, tag});
	}
	
	public static String handleStringData(int type, String data)
	{
		return handleStringData(type, data, null);
	}
	
	public static String handleStringData(int type, String data, Object tag)
	{
		Object result = handleData(type,data,tag);
		// Falls back to the unchanged input when the plugin is absent, returns null or returns
		// another type; for example, a JSONObject result for a String input yields data itself.
		return result != null && result instanceof String ? (String)result : data;
	}
	
	public static JSONObject handleJSONObjectData(int type, JSONObject data, Object tag)
	{
		Object result = handleData(type,data,tag);
		// Same fallback as for strings, so the result is null only when data was null and the
		// plugin returned no JSONObject.
		return result != null && result instanceof JSONObject ? (JSONObject)result : data;
	}
	
	public static JSONArray handleJSONArrayData(int type, JSONArray data, Object tag)
	{
		Object result = handleData(type,data,tag);
		return result != null && result instanceof JSONArray ? (JSONArray)result : data;
	}
	
}
