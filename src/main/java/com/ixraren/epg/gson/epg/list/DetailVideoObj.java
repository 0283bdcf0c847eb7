/*
 * Gson model for a detail response: one video under key v, to which toString delegates.
 */
package com.ixraren.epg.gson.epg.list;

import java.io.Serializable;

public class DetailVideoObj implements Serializable {

	private static final long serialVersionUID = -4292574296026559759L;

	public VideoInfoBase v;

	@Override
	public String toString(){
		return v.toString();
	}
}
