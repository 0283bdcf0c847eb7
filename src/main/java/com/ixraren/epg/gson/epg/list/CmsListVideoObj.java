/*
 * Gson model for a CMS video list: count plus data, whose entries are CmsVideoInfo extending
 * VideoInfoBase. Each entry reports epg_id, not id, as its vid, and derives its large cover from
 * the small one.
 */
package com.ixraren.epg.gson.epg.list;

import java.io.Serializable;
import java.util.ArrayList;

public class CmsListVideoObj implements Serializable {

	private static final long serialVersionUID = 8128951410099841244L;

	// "count": "1", 
	public int count;

	// "data"
	public ArrayList<CmsVideoInfo> data;

	public static class CmsVideoInfo extends VideoInfoBase implements
			Serializable {

		private static final long serialVersionUID = -7423273698056819972L;

		// "id": "1888",
		protected int id;

		// "epg_id": "83086",
		protected int epg_id;

		protected String img;

		/**
		 * The vid is epg_id; the id field appears only in toString.
		 */
		@Override
		public int getVid() {
			return epg_id;
		}

		@Override
		public void setVid(int id) {
			this.epg_id = id;
		}

		@Override
		public String getImgurl() {
			return img;
		}

		@Override
		public void setImgurl(String img_url) {
			this.img = img_url;
		}

		@Override
		public String getBigImg() {
			// Swaps the size token in the cover URL, so a_sp160.jpg becomes a_sp423.jpg. With no
			// img, whatever bigImg already holds is returned.
			if (img != null) {
				bigImg = img.replace("sp160", "sp423");
			}
			return bigImg;
		}

		@Override
		public String toString() {
			return "id:" + id + " img:" + img + " title:" + title + " vip:"
					+ vip;
		}
	}

	@Override
	public String toString() {
		return data.toString();
	}

}
