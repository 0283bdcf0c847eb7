package com.zalnera.qos;

import com.zalnera.qos.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one online (QoS) report: a GET to http://IP/NAME (QosHelper) with the report's
 * parameters; empty values are left out.
 */
public class OnlineDataMiningHandler {

	public static class MiningParams {
		public String plt;
		public String a;
		public String uid;
		public String vvid;
		public String cid;
		public String cname;
		public String cataId;
		public String catalog;
		public String ts;
		public String p;
		public String ver;
		public String device;
		public String c;
		public String livetime;
		public String sc;
		public String sds;
		public String nt;
		public String c_ip;
		public String lt;
		public String ilt;
		public String dc;
		public String dst;
		public String tec;
		public String ft;
		public String bwt;
		public String romver;
		public String romchannel;
		public String swtype;
		public String controlmode;
		public String serial;
		public String devicetype;
		public String apkname;
		public String usertype;
		public String appid;
		public String traceid;

		public MiningParams(String plt, String a, String uid, String vvid, String cid, String cname, String cataId, String catalog, String ts, String p, String ver, String device, String c, String livetime, String sc, String sds, String nt, String c_ip, String lt, String ilt, String dc, String dst, String tec, String ft, String bwt, String romver, String romchannel, String swtype, String controlmode, String serial, String devicetype, String apkname, String usertype, String appid, String traceid) {
			this.plt = plt;
			this.a = a;
			this.uid = uid;
			this.vvid = vvid;
			this.cid = cid;
			this.cname = cname;
			this.cataId = cataId;
			this.catalog = catalog;
			this.ts = ts;
			this.p = p;
			this.ver = ver;
			this.device = device;
			this.c = c;
			this.livetime = livetime;
			this.sc = sc;
			this.sds = sds;
			this.nt = nt;
			this.c_ip = c_ip;
			this.lt = lt;
			this.ilt = ilt;
			this.dc = dc;
			this.dst = dst;
			this.tec = tec;
			this.ft = ft;
			this.bwt = bwt;
			this.romver = romver;
			this.romchannel = romchannel;
			this.swtype = swtype;
			this.controlmode = controlmode;
			this.serial = serial;
			this.devicetype = devicetype;
			this.apkname = apkname;
			this.usertype = usertype;
			this.appid = appid;
			this.traceid = traceid;
		}

		/** The report as a query string. */
		public String toQuery() {
			StringBuilder sb = new StringBuilder();
			append(sb, "plt", plt);
			append(sb, "a", a);
			append(sb, "uid", uid);
			append(sb, "vvid", vvid);
			append(sb, "cid", cid);
			append(sb, "cname", cname);
			append(sb, "cataId", cataId);
			append(sb, "catalog", catalog);
			append(sb, "ts", ts);
			append(sb, "p", p);
			append(sb, "ver", ver);
			append(sb, "device", device);
			append(sb, "c", c);
			append(sb, "livetime", livetime);
			append(sb, "sc", sc);
			append(sb, "sds", sds);
			append(sb, "nt", nt);
			append(sb, "c_ip", c_ip);
			append(sb, "lt", lt);
			append(sb, "ilt", ilt);
			append(sb, "dc", dc);
			append(sb, "dst", dst);
			append(sb, "tec", tec);
			append(sb, "ft", ft);
			append(sb, "bwt", bwt);
			append(sb, "romver", romver);
			append(sb, "romchannel", romchannel);
			append(sb, "swtype", swtype);
			append(sb, "controlmode", controlmode);
			append(sb, "serial", serial);
			append(sb, "devicetype", devicetype);
			append(sb, "apkname", apkname);
			append(sb, "usertype", usertype);
			append(sb, "appid", appid);
			append(sb, "traceid", traceid);
			return sb.toString();
		}

		private static void append(StringBuilder sb, String key, String value) {
			if (value == null || value.length() == 0) {
				return;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			try {
				sb.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(key).append('=').append(value);
			}
		}
	}

	/** Sends the report; returns the HTTP status, or -1 when it could not be sent. */
	public int handleMessage(MiningParams params) {
		if (QosHelper.IP == null) {
			LogUtils.error("no qos server");
			return -1;
		}
		String url = "http://" + QosHelper.IP + "/" + QosHelper.NAME + "?" + params.toQuery();
		LogUtils.error("online report " + url);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			return conn.getResponseCode();
		} catch (Exception e) {
			LogUtils.error("online report failed " + e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
