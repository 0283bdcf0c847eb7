package com.belnovio.p2pplayer;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import com.cntv.cbox.player.core.CBoxP2PCore;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is static, so every instance shares the P2P core, the client id, the result and the
 * play state.
 */
public                     class CntvPlayer                                                                      extends                        BaseParser                     implements                     HttpRequest.OnRequestComplete {
    /**
     * Shared by all instances; stop, getParsedUrl, stopChannelCore and queryState check it for
     * null before calling it.
     */
    static                  CBoxP2PCore                    p2pCore                          = null;
    /**
     * clientId and stateQuery are cleared together by stopChannelCore once the channel is stopped;
     * queryState sends stateQuery as its state command.
     */
    private                 static String                  clientId                         = null;
    private                 static String                  stateQuery                       = null;
    private                 static String                  playUrl                          = null;
    /**
     * Only ever 0 or 1. hasResult sets 1 once a vdn result exists, and getParsedUrl then returns
     * resultUrl rather than playUrl.
     */
    private                 static int                     playState                        = 0;
    /**
     * A startParse on any instance clears the value another instance may be waiting on. After
     * onComplete or onError runs it is non-null.
     */
    private                 static String                  resultUrl                        = null;
    static                  Handler                        handler                          = null;
    static                  Runnable                       pollTask                         = null;
    /**
     * The source URL up to its first '?', sent as the channel parameter of the vdn request.
     */
    private                 String                         channelId                        = null;
    /**
     * Value of the ss= parameter, such as hls2; when set, onComplete looks up only the matching
     * group and key instead of the default order.
     */
    private                 String                         streamType                       = null;
    static                  int                            coreStarted                      = 0;

    private static String resolveP2PUrl(String sourceUrl){
        String url = null;
        if(sourceUrl.startsWith("pa://")){
            String _clientId = "cntv.cn." + (int)(1E+08 * Math.random() + 1.0D);
            String port = p2pCore.InstanceGetP2PState("GetWebPort:void");
            String stateQuery = "GetBufferState:ClientID=" + _clientId + "&ChannelID=" + sourceUrl + "&Ver=0&";
            // Points at a local HTTP port that the P2P core reports through "GetWebPort:void".
            url = "http://127.0.0.1:" + port + "/plug_in/M3u8Mod/LiveStream.m3u8?ClientID=" + _clientId + "&ChannelID=" + sourceUrl;
            CntvPlayer.clientId = _clientId;
            CntvPlayer.stateQuery = stateQuery;
            CntvPlayer.playUrl = url;
        }
        if(url != null){
            return url;
        }
        return sourceUrl;
    }

    private static void notifyPlaying(String str){
        if(str.startsWith("pa://") && p2pCore != null){
            String state = "SetGSInfor:state=" + str + "+" + "play";
            p2pCore.InstanceGetP2PState(state);
        }
    }

    private static void stopAndReset(String str){
        if(p2pCore != null && str.startsWith("pa://")){
            stopChannelCore(str);
            resultUrl = null;
            playState = 0;
        }
    }

    private static void stopChannelCore(String str){
        if(p2pCore != null && str.startsWith("pa://")){
            // Uses the shared clientId, which is the "null" text when no P2P URL was resolved
            // earlier.
            String stopChannel = "StopChannel:ClientID=" + clientId + "&ChannelID=" + str;
            p2pCore.InstanceGetP2PState(stopChannel);
            String state = "SetGSInfor:state=" + str + "+" + "end";
            p2pCore.InstanceGetP2PState(state);
            clientId = null;
            stateQuery = null;
        }
    }

    private void requestLiveUrl(String channelid){
    	stats.startTime = System.currentTimeMillis() / 1000L;
    	if(channelid == null)
    		resultUrl = "error://url=null";
    	else {
    		String url = "http://vdn.live.cntv.cn/api2/live.do?channel=" + channelid + "&client=iosapp";
            HttpRequest.asyncRequest(url, null, this);
    	}
    }

    // polls the P2P core every 300 ms until it reports state 5
    private void schedulePoll(){
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }
        if(pollTask == null){
            pollTask = new Runnable() {
                
                public void run() {
                    int coreState = 0;
                    try {
                        coreState = Integer.parseInt(p2pCore.InstanceGetStat());
                    }
                    catch(Exception e){}
                    if(coreState == 5){
                        coreStarted = 1;
                    }else{
                        handler.postDelayed(pollTask, 300L);
                    }
                }
            };
        }
        if(handler != null){
            // Removing first keeps a single pending copy of the task in the queue.
            handler.removeCallbacks(pollTask);
            handler.postDelayed(pollTask, 300L);
        }
    }

    /**
     * Skips startup once the poll has seen state 5. Startup errors are swallowed and leave p2pCore
     * as it was.
     */
    private static void startCore(){
        if(coreStarted != 1){
            try{
                File file = Environment.getDataDirectory();
                String path = file.getAbsolutePath() + "/data/com.jalronor.android";
                String systemPath = file.getAbsolutePath() + "/data/";
                String configString = "SD=" + path + "&SYS=" + systemPath + "com.jalronor.android";
                p2pCore = CBoxP2PCore.getInstance(null, null);
                p2pCore.InstanceAutoStart(configString);
            }catch(Exception e){}
        }
    }

    /**
     * Returns 0 when there is no core, on a non-numeric reply, or on any thrown error.
     */
    private static int queryState(){
        int state = 0;
        try{
            if(p2pCore != null){
                // hasResult treats a parsed reply of 200 as ready; a failure is logged under the
                // cntvplayer tag and gives 0.
                String p2pState = p2pCore.InstanceGetP2PState(CntvPlayer.stateQuery);
                state = Integer.parseInt(p2pState);
            }
        }
        catch(Exception e){
            Utility.LogD("cntvplayer", " error:" + e.getMessage());
        }
        return state;
    }

    private static void stopCore(){
        if(p2pCore != null){
            p2pCore.InstanceAutoStop();
        }
    }

	@Override
	public final boolean canParse(String str) {
    	// A prefix match only, unlike the contains checks in BrtnPlayer and FjtvPlayer.
    	return str != null && str.startsWith("pa://");
	}

	
	public final void prepare() {
	}

	/**
	 * Clears the shared results and derives channelId and streamType from the URL. It then asks
	 * the vdn API asynchronously, and onComplete sets resultUrl.
	 */
	@Override
	public final void startParse(String sourceUrl) {
		super.startParse(sourceUrl);
		if (resultUrl != null)
            resultUrl = null;
        if (playUrl != null)
            playUrl = null;
        if (channelId != null)
            channelId = null;
        channelId = sourceUrl;
        if(sourceUrl.contains("?"))
        	channelId = sourceUrl.substring(0, sourceUrl.indexOf("?"));
        // streamType is only assigned, never cleared, so a value from an earlier call carries over
        // when the new URL has no "ss=".
        if(sourceUrl.contains("ss=")){
        	streamType = sourceUrl.substring(sourceUrl.indexOf("ss=") + "ss=".length());
        	if(streamType.contains("&")){
        		int ampIndex = streamType.indexOf("&");
        		streamType = streamType.substring(0, ampIndex);
        	}
        }
        String channelid = channelId;
    	// startTime is set here and endTime in onComplete, so the stats span the vdn request.
    	stats.startTime = System.currentTimeMillis() / 1000L;
    	if(channelid == null)
    		resultUrl = "error://url=null";
    	else {
    		String url = "http://vdn.live.cntv.cn/api2/live.do?channel=" + channelid + "&client=iosapp";
            // Returns at once; the reply arrives in onComplete or onError, and until then
            // hasResult falls back to the P2P state query.
            HttpRequest.asyncRequest(url, null, this);
    	}
	}

	@Override
	public final boolean hasResult(String url) {
        if(resultUrl != null){
            playState = 1;
        }else {
        	// Without a vdn result, readiness depends on the core answering 200 to stateQuery;
        	// with no core queryState gives 0, so this returns false.
        	int queryState = queryState();
        	if(queryState == 200)
        		return true;
        	else 
        		return false;
        }
        return true;
	}

	@Override
	public final String getParsedUrl(String str) {
        // With a vdn result present, the P2P channel is stopped and the HTTP result is returned in
        // place of the proxy playUrl.
        if(playState == 1){
        	stopChannelCore(str);
        	return resultUrl;
        }
        if(str.startsWith("pa://")){
            if(p2pCore != null){
                String state = "SetGSInfor:state=" + str + "+" + "play";
                p2pCore.InstanceGetP2PState(state);
            }
        }
        return playUrl;
	}

	@Override
	public final Map getHeaders(String url) {
		return null;
	}

	@Override
	public final void stop() {
		super.stop();
		// p2pCore is static, so this stops the core shared by every instance; resultUrl and
		// playState are left as they are.
		if(p2pCore != null)
            p2pCore.InstanceAutoStop();
	}

	@Override
	public final void endParse(String str) {
		// Only the base class runs; the shared static fields are not touched here.
		super.endParse(str);
	}

	@Override
	public void onError(Exception e) {
		e.printStackTrace();
		resultUrl = "error://data=null";
	}

	@Override
	public void onComplete(int code, Map map, byte[] data) {
    	if(data == null){
    		 resultUrl = "error://data=null";
    	}else {
    		JSONObject jsonObject = null;
        	try {
				String json = new String(data, "utf-8");
				Utility.LogD("Debug", "json = " + json);
            	jsonObject = new JSONObject(json);
			} catch (Exception e2) {
			}
        	String newUrl = null;
        	if(jsonObject != null){
        		if (streamType == null){
                    JSONObject hls = null;
    				try {
    					hls = (JSONObject) jsonObject.get("hls_url");
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    				JSONObject flv = null;
    				try {
    					flv = (JSONObject) jsonObject.get("flv_url");
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
                    if (hls != null){
        				String hls2 = null;
        				try {
        					hls2 = hls.getString("hls2");
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        				String hls3 = null;
        				try {
        					hls3 = hls.getString("hls3");
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
                        // A URL of 7 characters or fewer counts as absent. hls2 is preferred over
                        // hls3, and flv2 is used only when neither hls URL is usable.
                        if (hls3 == null || hls3.length() <= 7)
                            hls3 = null;
                        if (hls2 == null || hls2.length() <= 7)
                            newUrl = hls3;
                        else
                        	newUrl = hls2;
                    }
                    if (flv != null && newUrl == null){
                    	String flv2 = null;
                    	try {
                    		flv2 = flv.getString("flv2");
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
                    	if (flv2 != null && flv2.length() > 7){
                            newUrl = flv2;
                        }
                    }
        		} else {
        			JSONObject json = null;
        			if(streamType.contains("hls")){
        				try {
        					json = (JSONObject) jsonObject.get("hls_url");
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}else if(streamType.contains("hds")){
        				try {
        					json = (JSONObject) jsonObject.get("hds_url");
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}else if(streamType.contains("flv")){
        				try {
        					json = (JSONObject) jsonObject.get("flv_url");
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        			if(json != null){
        				String s = null;
        				try {
        					// The stream type itself is the key inside the chosen group, for
        					// example "hls2" inside hls_url. A type matching no group leaves
        					// newUrl null.
        					s = json.getString(streamType);
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        				if(s != null){
        					newUrl = s;
        				}
        			}
        		}
        	}
        	if (newUrl != null && newUrl.endsWith(".mp4"))
                newUrl = null;
            // store the response cookies for the resolved stream url
            if (map != null && newUrl != null){
                // Header map values are taken as lists of header strings; without a Set-Cookie
                // entry nothing is stored.
                List cookieHeadersList = (List) map.get("Set-Cookie");
                if(cookieHeadersList != null){
                	String cookies = "";
                	Iterator<String> iterator = cookieHeadersList.iterator();
                	while(iterator.hasNext()){
                		// Cookie headers are joined with no separator.
                		cookies += iterator.next();
                	}
                	// Example: headers a=1 and b=2 are stored as a=1b=2 with newUrl as the cookie
                	// URL; an empty join stores nothing.
                	if (cookies.length() > 0){
                		CookieManager.getInstance().setCookie(newUrl, cookies);
                	}
                }
            }
            resultUrl = newUrl;
            // From here resultUrl is never null, so hasResult returns true whether or not a stream
            // was found.
            resultUrl = resultUrl == null ? "error://proxy=null" : resultUrl;
            stats.endTime = System.currentTimeMillis() / 1000L;
            stats.resultUrl = resultUrl;
            stats.parserName = CntvPlayer.class.getSimpleName();
            // The vdn source tag is set only on this path.
            stats.source = "vdn";
    	}
	}

}
