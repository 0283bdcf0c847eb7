/*
 * Extends the VOD channel record with sport properties, a catalog and a vt value read from XML.
 */
package com.ixraren.epg.cms.sports;

import com.ixraren.epg.epg.list.VodChannelInfo;

import java.util.ArrayList;

public class SportBaseInfo extends VodChannelInfo {
	
	public ArrayList<PropInfo> props;
	public String catalog;
	public int vt;

	public static class PropInfo{
		public int type_id;
		public String title;
	}
	
}
