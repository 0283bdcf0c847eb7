/*
 * Gson model for a paged EPG list: vlist holds count, page_count and the videos in v. The
 * no-argument constructors serve Gson. The constructors that take EpgListVideoObjTmp turn a
 * response whose v is a single object into this list form, so callers on that path see the same
 * type.
 */
package com.ixraren.epg.gson.epg.list;

import java.io.Serializable;
import java.util.ArrayList;

public class EpgListVideoObj implements Serializable {

	private static final long serialVersionUID = -3997715953233343770L;

	public static class EpgVideoInfoList implements Serializable {

		private static final long serialVersionUID = 6925359253768006328L;

		public int count;
		public int page_count;
		public ArrayList<VideoInfoBase> v;

		@Override
		public String toString() {
			String videoInfoDesc = "";
			if (v != null) {
				for (VideoInfoBase info : v) {
					videoInfoDesc += info.toString() + "\n";
				}
			}
			return "page:" + page_count + " count:" + count + "v:\n" + videoInfoDesc;
		}
		
		public EpgVideoInfoList(){
		}
		
		/**
		 * Requires tmp and tmp.vlist to be non-null. v ends up with one entry, or none when
		 * tmp.vlist.v is null.
		 */
		public EpgVideoInfoList(EpgListVideoObjTmp tmp){
			this.count = tmp.vlist.count;
			this.page_count = tmp.vlist.page_count;
			this.v = new ArrayList<VideoInfoBase>();
			if(tmp.vlist.v != null){
				v.add(tmp.vlist.v);
			}
		}
	}

	public EpgVideoInfoList vlist;
	
	public EpgListVideoObj(){
	}
	
	public EpgListVideoObj(EpgListVideoObjTmp tmp){
		vlist = new EpgVideoInfoList(tmp);
	}
	@Override
	public String toString() {
		return vlist.toString();
	}

}
