package com.zalnera.qos.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * What the QoS reports read from a play document (boxplay XML): the channel and the servers (dt)
 * per ft, and when the document was received (elapsed realtime, ms).
 */
public class BoxPlay2 {
	public static class Channel {
		public String id;
		public String nm;
		public String vt;
	}

	public static class Dt {
		public int ft = -1;
		public String sh;
		public String st;
		public String bwt;
	}

	public Channel channel = new Channel();
	public List<Dt> dts = new ArrayList<Dt>();
	public long boxplayRequestTime;

	/** The dt of the ft, else a dt without ft, else the first; an empty Dt when there is none. */
	public Dt getDt(int ft) {
		Dt any = null;
		for (Dt dt : dts) {
			if (dt.ft == ft) {
				return dt;
			}
			if (any == null && dt.ft < 0) {
				any = dt;
			}
		}
		if (any == null && !dts.isEmpty()) {
			any = dts.get(0);
		}
		return any != null ? any : new Dt();
	}
}
