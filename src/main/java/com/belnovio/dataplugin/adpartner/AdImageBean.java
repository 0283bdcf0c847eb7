/*
 * Parses ad entries from a JSON string into AdImageBean records and picks one of them to display.
 * parserAdString reads the "ads" array, builds one bean from each non-empty object through the
 * JSON constructor, and keeps only those that pass isValid. The resulting list then goes to one of
 * two pickers: getAdBackupAdFromList returns the first entry flagged as backup, and
 * randomGetAdFromListByWeight draws among non-backup entries in proportion to mWeight. Each bean
 * also carries a parsed click action, size, mode and place id, and downloadRes fills localPath
 * from imageUrl.
 */
package com.belnovio.dataplugin.adpartner;

import com.belnovio.android.extend.ad.AdAction;
import com.belnovio.android.extend.ad.AdActionBaseFactory;
import com.belnovio.android.extend.ad.AdExtendHelper;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.JsonHelper;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdImageBean {
	public String id;
	public int duration;

	public String logUrl;
	public String imageUrl;
	public String localPath;
	public AdAction clickAction;
	public String mAdPos;

	public AdImageBean() {
	};

	/**
	 * Missing keys fall back to defaults: weight 1, mode and backup flag 0, place id and position
	 * empty. A null item leaves every field at its initializer. The fields declared below the
	 * constructor are still initialized before its body runs, so the values set here are kept.
	 */
	public AdImageBean(JSONObject item) {
		if (item != null) {
			id = JsonHelper.getString(item, "resid");
			duration = JsonHelper.getInt(item, "duration", 0);
			logUrl = JsonHelper.getString(item, "log");
			JSONObject clickItem = JsonHelper.getJSONObject(item, "act_click");
			clickAction = AdActionBaseFactory.getInstance().parseAdAction(
					clickItem);
			imageUrl = JsonHelper.getString(item, "image");
			// Entries may give the picture under "url" instead of "image"; "image" wins when both
			// are present.
			if (Utility.stringIsEmpty(imageUrl)) {
				imageUrl = JsonHelper.getString(item, "url");
			}
			localPath = JsonHelper.getString(item, "local");
			mAdPos = JsonHelper.getString(item, "p", "");
			
			mWeight = JsonHelper.getInt(item, "weight", 1);
			
			// Width and height go through Utility.getSize only when the key is present, so an
			// absent key keeps 0 rather than the converted size of 0.
			if (item.has("width"))
				mAdWidth = Utility.getSize(JsonHelper.getInt(item, "width", 0));
			if (item.has("height"))
				mAdHeight = Utility.getSize(JsonHelper.getInt(item, "height", 0));
			if (item.has("mode"))
				mMode = JsonHelper.getInt(item, "mode", 0);
			if (item.has("ex_args")) {
				JSONObject args = JsonHelper.getJSONObject(item, "ex_args");
				if (args!=null)
					mPlaceId = JsonHelper.getString(args, "place_id", "");
			}
			mIsBackupAd = JsonHelper.getInt(item, "is_backup_ad", 0);
		}

	}
	
	public String mPlaceId = "";
	public int mMode = 0;
	public int mWeight = 0;
	public int mIsBackupAd = 0; //0 是正常渠道， 1是后备渠
	
	public int mAdWidth = 0;
	public int mAdHeight = 0;
	

	public void downloadRes() {
		localPath = AdExtendHelper.downloadImageRes(imageUrl);
	}
	
	/**
	 * Because && binds tighter than ||, an entry is valid either with both image and log URLs set,
	 * or with any positive mode regardless of its URLs.
	 */
	public boolean isValid() {
		return  !Utility.stringIsEmpty(imageUrl) && !Utility.stringIsEmpty(logUrl) || mMode > 0;		
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof AdImageBean))
			return false;
		// Equality needs this bean's image and log URLs to be non-empty and then compares them
		// plus duration; a bean without them equals nothing, not even itself.
		if (!Utility.stringIsEmpty(imageUrl) && !Utility.stringIsEmpty(logUrl)) {
			return imageUrl.equals(((AdImageBean) o).imageUrl)
					&& logUrl.equals(((AdImageBean) o).logUrl)
					&& (duration == ((AdImageBean) o).duration);
		}
		return false;
	}
	/**
	 * Returns null, not an empty list, when the string is empty, unparseable or has no "ads"
	 * entries; entries failing isValid are dropped silently.
	 */
	public static ArrayList parserAdString(String ad) {
		ArrayList adList = null;
		if(!Utility.stringIsEmpty(ad)){
			JSONObject jsonObj = JsonHelper.parseJSONObject(ad);
			if(jsonObj != null){
				JSONArray adArray = JsonHelper.getJSONArray(jsonObj, "ads");
				if(adArray != null && adArray.length() > 0){
					adList = new ArrayList();
					for (int i = 0; i < adArray.length(); i++) {
						JSONObject adObj = JsonHelper.getJSONObject(adArray, i);
						if(adObj != null && adObj.length() > 0){
							AdImageBean adImageBean = new AdImageBean(adObj);
							if(adImageBean.isValid()){
								adList.add(adImageBean);
							}
						}
					}
				}
			}
		}
		return adList;
	}
	public static AdImageBean getAdBackupAdFromList(ArrayList adList) {
		if( adList!= null && adList.size() > 0)
		{
			for ( int icount = 0; icount < adList.size(); icount++ ) {
				AdImageBean adImageBean = (AdImageBean)adList.get(icount);
				if ( adImageBean == null ){
					continue;
				}
				if ( adImageBean.mIsBackupAd == 1 ) {
					return adImageBean;
				}
			}
		}
		return null;
	}
	
	public static AdImageBean randomGetAdFromListByWeight(
			ArrayList adList) {
		AdImageBean adImageBean = null;
		int count = 0;
		if ( adList!= null && adList.size() > 0) {
			for( int icount = 0; icount < adList.size(); icount++) {
				AdImageBean candidate = (AdImageBean)adList.get(icount);
				if ( candidate == null ) {
					continue;
				}
				if ( candidate.mIsBackupAd == 0 )
					count += candidate.mWeight;
			}
			// With weights 2 and 3, count is 5 and result falls in 0..5. The first entry takes
			// 0..2, and the second, with startCount 2, takes 3..5. Backup entries and null slots
			// are skipped without advancing startCount.
			if ( adList.size() > 1 && count > 0 ) {
				int result = new Random().nextInt(count + 1);
				int startCount = 0;
				for( int icount = 0; icount < adList.size(); icount++) {
					adImageBean = (AdImageBean)adList.get(icount);
					if ( adImageBean == null || adImageBean.mIsBackupAd != 0) {
						continue;
					}
					if ( icount == 0 ) {
						if ( result >= 0 && result <= ( startCount + adImageBean.mWeight ) ) {
							break;
						}
					} else {
						if ( result > startCount && result <= ( startCount + adImageBean.mWeight ) ) {
							break;
						}
					}
					startCount += adImageBean.mWeight;
				}
			}	
			// If the draw loop ends without a break, adImageBean holds the last list element
			// whatever its backup flag. With a single entry or no non-backup weight the loop never
			// runs, and the null result falls back to the first element.
			if (adImageBean == null && adList.size() > 0)
				adImageBean = (AdImageBean)adList.get(0);
		}
		return adImageBean;
	}
	
	
	public int showDuration = 0;
	public int showTimes = 0;
	public long startTime = 0;
}
