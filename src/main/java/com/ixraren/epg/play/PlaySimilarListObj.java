/*
 * Wraps the VodChannelInfo list that PlayLoopFactory fills. The list is null until setList runs,
 * and setList keeps the given list itself.
 */
package com.ixraren.epg.play;

import com.ixraren.epg.epg.list.VodChannelInfo;

import java.util.ArrayList;

public class PlaySimilarListObj {
	private ArrayList<VodChannelInfo> list;

	public ArrayList<VodChannelInfo> getList() {
		return list;
	}

	public void setList(ArrayList<VodChannelInfo> list) {
		this.list = list;
	}
	
}
