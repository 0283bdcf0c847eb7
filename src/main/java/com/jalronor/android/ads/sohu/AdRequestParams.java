/*
 * Holds the query parameters of an ad request as public string fields with preset defaults, and
 * turns them into a complete request URL. Callers create an instance, overwrite the per-device,
 * per-video and per-album fields, then call toString. toString does no encoding, so a value that
 * needs URL encoding must be encoded before it is assigned, as buildRequestUrl does for brand and
 * model.
 */
package com.jalronor.android.ads.sohu;

public final class AdRequestParams {
	/**
	 * Each default below is sent unchanged unless a caller overwrites the field; buildRequestUrl
	 * replaces only the identifier, video and album fields.
	 */
	public String adoriginal = "sohu";
	public String density = "2.0";
	public String sysver = "19";
	public String displayMetrics = "1536*2048";
	public String uuid = "";
	public String appid = "tv";
	public String mac = "";
	public String build = "5.5.1";
	public String offline = "0";
	public String sdkVersion = "5.6.3";
	public String exten = "1,2,3,4,6,8";
	public String statics_id = "0000";
	public String partner = "1142";
	public String vid = "";
	public String site = "1";
	public String islocaltv = "0";
	public String c = "tv";
	public String playstyle = "1";
	public String imei = "";
	public String localAareaCode = "-1";
	public String protv = "3.0";
	public String prot = "vast";
	public String wt = "wifi";  
	public String tuv = "";
	public String guid = "";
	public String AndroidID = "";
	public String al = "";
	public String plat = "0";
	public String source = "1000010003";
	public String playingtime = "0";
	public String manufacturer = "";
	public String isContinuePlay = "false";
	public String pt = "oad";
	public String poid = "1";
	public String sver = "5.5.1";
	public String pn = "";
	public String imsi = "";
	/**
	 * Appends every field as key=value after the fixed endpoint, in this order; uuid goes out
	 * under key "UUID", an empty field still appears as "key=" and a null one as "key=null".
	 */
	@Override
	public final String toString() {
		StringBuffer str = new StringBuffer("http://agn.aty.sohu.com/m?");
		
		String append = "adoriginal=" + adoriginal
				+ "&density=" + density
				+ "&sysver=" + sysver
				+ "&displayMetrics=" + displayMetrics
				+ "&UUID=" + uuid 
				+ "&appid=" +appid
				+ "&mac=" + mac 
				+ "&build=" +build
				+ "&offline=" + offline 
				+ "&sdkVersion=" +sdkVersion
				+ "&exten=" + exten 
				+ "&statics_id=" +statics_id
				+ "&partner=" + partner 
				+ "&vid=" +vid
				+ "&site=" + site 
				+ "&islocaltv=" +islocaltv
				+ "&c=" + c 
				+ "&playstyle=" +playstyle
				+ "&imei=" + imei 
				+ "&localAareaCode=" +localAareaCode
				+ "&protv=" + protv
				+ "&prot=" + prot 
				+ "&wt=" + wt
				+ "&tuv=" + tuv
				+ "&guid=" +guid
				+ "&AndroidID=" + AndroidID
				+ "&al=" + al
				+ "&plat=" +plat
				+ "&source=" +source
				+ "&playingtime=" +playingtime
				+ "&manufacturer=" +manufacturer
				+ "&isContinuePlay=" +isContinuePlay 
				+ "&pt=" + pt
				+ "&poid=" + poid
				+ "&sver=" +sver
				+ "&pn=" + pn
				+ "&imsi=" + imsi;
		
		return str.append(append).toString();
		
	}
}
