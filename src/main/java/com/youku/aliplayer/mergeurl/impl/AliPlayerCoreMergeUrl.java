/*
 * Turns a list of playable items into one aliplayer list URI for the core player. mergeListUrl
 * checks the list, then on a pool thread tells HulkCache to interrupt, rewrites each item's URL
 * through HulkCache one item at a time, and serialises the rewritten items into a plain-text list.
 * The result is posted to the main thread through MergeUrlBase. An item whose rewrite fails keeps
 * its original URL and is only reported as a UT error event, so the caller always receives
 * success.
 */
package com.youku.aliplayer.mergeurl.impl;

import com.youku.aliplayer.exception.AliPlayerException;
import com.youku.aliplayer.mergeurl.AliPlayerMergeUrl;
import com.youku.aliplayer.mergeurl.model.ListUrlItem;
import com.youku.aliplayer.mergeurl.model.MergedUrl;
import com.youku.aliplayer.utils.ApLog;
import com.youku.aliplayercommon.utils.ThreadManager;
import com.youku.aliplayercore.hulkcache.HulkCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliPlayerCoreMergeUrl extends MergeUrlBase implements AliPlayerMergeUrl {

	private final String TAG = "Ap_Api_"+getClass().getSimpleName();
	
	/**
	 * A null callback is rejected here, so the field stays non-null until release() clears it.
	 */
	public AliPlayerCoreMergeUrl(Callback callback) throws AliPlayerException {
		if(callback == null){
			throw new AliPlayerException(AliPlayerException.ErrorCode.AliPlayerMergeUrl_Param_Error,"");
		}
		ApLog.d(TAG, "create AndroidMediaPlayerMergeUrl");
		this.callback = callback;
	}


	/**
	 * 
	 * CoreLoader模式封装，构造aliplayerlist格式
	 * @param listUrlItems
	 * @return
	 */
	private String changeUrlListTUriStr(List<ListUrlItem> listUrlItems) {
		
		
			 
			 /* Url合并后URL格式:
			  * 	aliplayer://#AliplayerList
			  * 	#Version:1
			  * 	#Format:plain
			  * 	#Data:
			  * 	id durationMs url
			  *		... 
			  * 	id_n durationMs_n url_n
			  * */
			  StringBuilder aliplayer = new StringBuilder("aliplayer://#AliplayerList\n#Version:1\n#Format:plain\n#Data:\n");
			  // i counts the items written so far, so a newline goes only between entries; two
			  // items give "id1 5000 u1\nid2 3000 u2" after the header.
			  int i=0;
			  for (ListUrlItem playUrlItem : listUrlItems) {
				  i++;
				  aliplayer.append(playUrlItem.getId()+" ");
				  aliplayer.append(playUrlItem.getDurationMs()+" ");
				  aliplayer.append(playUrlItem.getUrl());
				  if(i!=listUrlItems.size()){
					  aliplayer.append("\n");
				  }
			  }
			  
			 return aliplayer.toString();

	}
	
    @Override
	public void mergeListUrl(final List<ListUrlItem> listUrlItems) throws AliPlayerException{
		ApLog.d(TAG, "mergeListUrl " + listUrlItems);
		ApLog.markMilestoneLog(TAG, "mergeListUrl");
		
		super.mergeListUrl(listUrlItems);
		
		// A null or empty list throws to the caller at once; nothing is scheduled.
		if(listUrlItems == null || listUrlItems.size() == 0){
			throw new AliPlayerException(AliPlayerException.ErrorCode.AliPlayerMergeUrl_Param_Error,"");
		}

		ThreadManager.getThreadPool().execute(new Runnable() {
			@Override
            public void run() {
			    // The interrupt comes before any new rewrite in this batch is requested.
			    HulkCache.getInstance().interrupt();
				
				// Items are rewritten in list order and changed in place, so the caller's
				// ListUrlItem objects end up holding the rewritten URLs.
				for(int i=0;i<listUrlItems.size();i++){
					makePlayUrlItem(listUrlItems.get(i),DEFAULT_FROM);
				}
				// callback is read from the field when the task runs, so after release() it is
				// null and the posted runnable does nothing.
				String url = changeUrlListTUriStr(listUrlItems);
				ApLog.markMilestoneLog(TAG, "onMergeOk url ", url);
				sendOkResultToMainThread(callback, new MergedUrl(url, new HashMap<String, String>()
				        , 0));
			}
			
		});
		
		
	}
	
	/**
	 * Builds a one-entry request, so number is "1" and the URL and extra use index 0; the returned
	 * code is 0 on success, and the caller ignores it.
	 */
	private int makePlayUrlItem(ListUrlItem listUrlItem,String from){
		Map<String, String> values;
		values = new HashMap<String, String>();
		values.put("from", from);
		values.put("x-cfg-timeout", String.valueOf(getTimeOut()));
		values.put("number", "1");
		values.put("uri0", listUrlItem.getUrl());
		if(listUrlItem.getExtra()!=null){
			values.put("extra0", listUrlItem.getExtra());
		}
		
		// The map is flattened into parallel arrays; HashMap order is arbitrary, but names[i] and
		// texts[i] always come from the same entry.
		String[] names = new String[values.size()];
		String[] texts = new String[values.size()];
		int i = 0 ;

		for (Map.Entry<String, String> entry : values.entrySet()) {
			ApLog.d(TAG, "merged key: ", entry.getKey(), ";value:", entry.getValue()); 
			names[i] = entry.getKey();
			texts[i] = entry.getValue();
			i++;
		}
		String url = HulkCache.getInstance().makePlayUrl( names, texts);
		ApLog.d(TAG, "merged url ", url);
		int errorcode = 0;
		if(url != null && url.length() > 0){
			listUrlItem.setUrl(url);
		}else{
			String[] extras = new String[1];
			// The single extra may be null when the item carries none.
			extras[0] = listUrlItem.getExtra();
			errorcode = HulkCache.getInstance().getErrorCode();
			String errormsg = HulkCache.getInstance().getErrorMsg();
			ApLog.d(TAG, "errorcode:" , String.valueOf(errorcode));
			ApLog.d(TAG, "errormsg:" , errormsg);
			// -10001: the merge was interrupted, not reported as an error
			if(errorcode!=-10001){
				sendErrorEventToUt("AliPlayer_MergeUrl_Cache_Error", errorcode, errormsg,extras);
			}
		}
		
		return errorcode;
	}
	
}
