/*
 * Gson model for the channel config response; its content object holds integer switches that
 * callers read through getChannelObj.
 */
package com.ixraren.epg.gson.config;

import java.io.Serializable;

public class ChannelManageObj implements Serializable {

	private static final long serialVersionUID = 7259519359465179251L;

	private ChannelInfo content;
	
	/**
	 * Gson builds this through its no-argument constructor, so safelevel stays 1 when the key is
	 * missing.
	 */
	public static class ChannelInfo implements Serializable {

		private static final long serialVersionUID = -9168210119148006853L;

		public int closed;
		
		public int live;
		
		public int sportlive;
		// 0-authentication 允许通过,1-not privilege 不允许
		public int safelevel = 1;
		
	}
	
	public ChannelInfo getChannelObj() {
		return content;
	}

}
