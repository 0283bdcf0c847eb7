/*
 * Holds the catalog, area and year choices from ListTagFactory. toString writes each entry to the
 * Android log, one line per value, then returns the default Object string.
 */
package com.ixraren.epg.epg.list;

import android.util.Log;

public class ListTagInfo {
	public String[] mCatas;
	public String[] mAreas;
	public String[] mYear;
	@Override
	public String toString() {
		if(mCatas != null){
			int len = mCatas.length;
			for(int i = 0; i < len; i++){
				Log.v("ListTagInfo","cata="+mCatas[i]);
			}
		}
		if(mAreas != null){
			int len = mAreas.length;
			for(int i = 0; i < len; i++){
				Log.i("ListTagInfo","area="+mAreas[i]);
			}
		}
		if(mYear != null){
			int len = mYear.length;
			for(int i = 0; i < len; i++){
				Log.d("ListTagInfo","year="+mYear[i]);
			}
		}
		return super.toString();
	}
	
}
