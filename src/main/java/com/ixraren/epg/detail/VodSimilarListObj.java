/*
 * Holds the similar-video list, which stays null until the parser sets it when the items element
 * closes.
 */
package com.ixraren.epg.detail;

import com.ixraren.epg.epg.list.VodChannelInfo;

import java.util.ArrayList;

public class VodSimilarListObj {
	private ArrayList<VodChannelInfo> list;

	public ArrayList<VodChannelInfo> getList() {
		return list;
	}

	public void setList(ArrayList<VodChannelInfo> list) {
		this.list = list;
	}
}
