/*
 * Merges a list of items into one play URL for the Android media player. A single item is passed
 * back unchanged without touching HulkCache. Two or more items go to a pool thread, which brackets
 * one HulkCache.makePlayUrl call over all items with cost events, then posts either the merged URL
 * with a header map or a failure to the main thread. The extras field is filled while the request
 * is built and read when a failure is reported.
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

public class AndroidMediaPlayerMergeUrl extends MergeUrlBase implements AliPlayerMergeUrl {
	/**
	 * Written by makePlayUrl for the latest batch, with "" for items without an extra, and read
	 * only by the failure report.
	 */
	private String[] extras;
	
	private final String TAG = "Ap_Api_"+getClass().getSimpleName();
	
	public AndroidMediaPlayerMergeUrl(Callback callback) throws AliPlayerException {
		if(callback == null){
			throw new AliPlayerException(AliPlayerException.ErrorCode.AliPlayerMergeUrl_Param_Error,"");
		}
		ApLog.d(TAG, "create AndroidMediaPlayerMergeUrl");
		this.callback = callback;
	}
	
    @Override
	public void mergeListUrl(final List<ListUrlItem> listUrlItems) throws AliPlayerException{
		ApLog.markMilestoneLog(TAG, "mergeListUrl");
		
		// A null list returns quietly here, while an empty list still throws below.
		if(listUrlItems == null){
			return;
		}
		
		super.mergeListUrl(listUrlItems);
		
		if(listUrlItems == null || listUrlItems.size() == 0){
			throw new AliPlayerException(AliPlayerException.ErrorCode.AliPlayerMergeUrl_Param_Error,"");
		}else if(listUrlItems.size() == 1){
			// One item needs no merging: its own URL is posted with an empty header and error code
			// 0.
			sendOkResultToMainThread(callback, new MergedUrl(listUrlItems.get(0).getUrl(), new HashMap<String, String>()
	                    , 0));
		}else{
			ThreadManager.getThreadPool().execute(new Runnable() {
				@Override
	            public void run() {
					// The begin and end events bracket only the interrupt and the cache call, so
					// the reported cost is the merge itself.
					sendEventBegin("AliPlayer_MergeUrl_Cost");
					
				    HulkCache.getInstance().interrupt();
					
                    String playUrl = makePlayUrl(listUrlItems, DEFAULT_FROM);
					
					sendEventEnd("AliPlayer_MergeUrl_Cost");
					
					if(playUrl != null && playUrl.length() > 0){
					    // Keys are indexed from 0: two items give number=2, uri0, id0,
					    // durationMs0, uri1, id1, durationMs1; uri is the item's original URL and
					    // id comes from its extra.
					    Map<String,String> header = new HashMap<>();
					    header.put("number",String.valueOf(listUrlItems.size()));
					    for (int i = 0; i < listUrlItems.size(); i++){
                            header.put("uri" + i, listUrlItems.get(i).getUrl());
                            header.put("id" + i, listUrlItems.get(i).getExtra());
                            header.put("durationMs" + i,String.valueOf(listUrlItems.get(i).getDurationMs()));
                        }
						ApLog.markMilestoneLog(TAG, "onMergeOk");
						// The code from HulkCache is passed along even on success.
						sendOkResultToMainThread(callback, new MergedUrl(playUrl, header
						        , HulkCache.getInstance().getErrorCode()));
					}else{
						// A failure is reported twice: once as a UT error event and once to the
						// callback on the main thread.
						sendErrorEventToUt("AliPlayer_MergeUrl_Error",HulkCache.getInstance().getErrorCode(),HulkCache.getInstance().getErrorMsg(),extras);
						sendFailResultToMainThread(callback, HulkCache.getInstance().getErrorCode(), HulkCache.getInstance().getErrorMsg());
					}
					
				}
				
			});
		}
	}
	
	/**
	 * Sends all items in one request: from, x-cfg-timeout, number and uriN always, extraN only for
	 * items whose extra is non-null.
	 */
	private String makePlayUrl(List<ListUrlItem> uris,String from){
		Map<String, String> values;
		int number = uris.size();
		values = new HashMap<String, String>();
		values.put("from", from);
		values.put("x-cfg-timeout", String.valueOf(getTimeOut()));
		values.put("number", String.valueOf(number));
		extras = new String[number];
		for(int i=0;i<number;i++){
			values.put("uri"+i, uris.get(i).getUrl());
			if(uris.get(i).getExtra()!=null){
				values.put("extra"+i, uris.get(i).getExtra());
				extras[i] = uris.get(i).getExtra();
			}else{
				extras[i] = "";
			}
		}
		// The map is flattened into parallel arrays; order is arbitrary but each name stays paired
		// with its value.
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
		return url;
	}
	
}
