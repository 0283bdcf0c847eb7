/*
 * Gson model for the cross-navigation response. data holds the top-level entries, and each
 * HomeCrossItemObj can hold child entries of the same type in navigate_item, so the menu forms a
 * tree. Field names match the JSON keys because Gson fills the private fields directly. The
 * overridden getters expose those fields through the HomeCrossItemInfo contract.
 * HomeCrossVolleyFactory names this class as its parse target.
 */
package com.ixraren.epg.gson.cms.home;

import com.ixraren.epg.cms.home.HomeCrossItemInfo;
import com.ixraren.epg.utils.CIBNUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeCrossInfoObj implements Serializable {

	private static final long serialVersionUID = -8544137498914977656L;

	/**
	 * Null when the response has no data key; getCrossDatas returns it as is.
	 */
	private ArrayList<HomeCrossItemObj> data;
	
	public static class HomeCrossItemObj extends HomeCrossItemInfo implements Serializable {

		private static final long serialVersionUID = 4558039403524045188L;

		// "id": 1,
		private int id;
		
		private String title;

		// , "type": 14
		private int type;

		private String icon;

		private String url;

		private String surl;

		private String icon_selc;
		
		private String content_id;
		
		// , "navigate_item": []
		private ArrayList<HomeCrossItemObj> navigate_item;
		
		/**
		 * Exposed through getPackageName; the field name must stay apk_name to match the JSON key.
		 */
		private String apk_name;
		
		@Override
		public String getPackageName(){
			return apk_name;
		}
		@Override
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public String getSafeUrl() {
			// Rewrites surl in place, so the host swap is applied once and then persists. Returns
			// null when surl is null.
			if(CIBNUtils.isCibnFlag() && surl != null && surl.contains("api.media.example")){
				surl = surl.replace("api.media.example", "api.partner.example");
			}
			return surl;
		}
		
		@Override
		public String getContentId() {
			return content_id;
		}

		@Override
		public String getIconUrl() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		@Override
		public String getIconSelcUrl() {
			return icon_selc;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public String getUrl() {
			return url;
		}

		/**
		 * Children of this entry, or null when navigate_item is absent from the JSON.
		 */
		public ArrayList<HomeCrossItemObj> getItemVerDatas() {
			return navigate_item;
		}

		@Override
		public String toString() {
			return "apk_name:" + apk_name + " title=" + title + " url=" + url + " navigate_item=" + (navigate_item == null ? null : navigate_item.toString()) + "\n\n";
		}

	}

	public ArrayList<HomeCrossItemObj> getCrossDatas() {
		return data;
	}

	@Override
	public String toString() {
		// Without data, this falls back to Object.toString, which gives the class name and hash.
		if (data != null) {
			return data.toString();
		}
		return super.toString();
	}

}
