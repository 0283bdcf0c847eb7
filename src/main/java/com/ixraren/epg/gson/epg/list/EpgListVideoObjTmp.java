/*
 * Alternate Gson model for the EPG list response in which v is one object rather than an array.
 * EpgListVolleyFactoryTmp parses into it when the list form is not used, then converts it through
 * the EpgListVideoObj constructor.
 */
package com.ixraren.epg.gson.epg.list;

import java.io.Serializable;

public class EpgListVideoObjTmp implements Serializable {

	/**
	 * 处理v为单个节点的情况
	 */
	private static final long serialVersionUID = 8259212376781387862L;

	public static class EpgVideoInfoListTmp implements Serializable {

		private static final long serialVersionUID = -5403801606449678875L;

		public int count;
		public int page_count;
		public VideoInfoBase v;

		@Override
		public String toString() {
			return "page:" + page_count + " count:" + count + "v:\n" + v.toString();
		}
	}

	public EpgVideoInfoListTmp vlist;

	@Override
	public String toString() {
		return vlist.toString();
	}
}
