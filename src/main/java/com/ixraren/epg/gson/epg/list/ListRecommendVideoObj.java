/*
 * Gson model for navigation recommendations. data holds VideoInfoEpg entries, built like the CMS
 * list entries: vid is epg_id and the large cover is derived from img.
 */
package com.ixraren.epg.gson.epg.list;

import java.io.Serializable;
import java.util.ArrayList;

public class ListRecommendVideoObj implements Serializable{

	private static final long serialVersionUID = 8804663529620314693L;

	public ArrayList<VideoInfoEpg> data;
	
	public static class VideoInfoEpg extends VideoInfoBase implements Serializable {

		private static final long serialVersionUID = 4979626197762892557L;

		// "id": "1888",
		protected int id;

		// "epg_id": "83086",
		protected int epg_id;

		protected String img;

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
			// For example, b_sp160.jpg becomes b_sp423.jpg. With no img, the inherited bigImg is
			// returned unchanged.
			if (img != null) {
				bigImg = img.replace("sp160", "sp423");
			}
			return bigImg;
		}

		@Override
		public String toString() {
			return "id:" + id + " img:" + img + " title:" + title + " vip:" + vip;
		}
	}
	
	@Override
	public String toString(){
		// One line per entry; null or empty data yields an empty string.
		String videoInfos = "";
		if(data != null){
			for(VideoInfoEpg info:data){
				videoInfos += info.toString() + "\n";
			}
		}
		return videoInfos;
	}
	
}
