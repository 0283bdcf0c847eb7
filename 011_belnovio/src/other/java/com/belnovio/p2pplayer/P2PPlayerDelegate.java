package com.belnovio.p2pplayer;

import com.belnovio.android.common.AppType;
import com.belnovio.android.plugin.IP2PPlayer;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.belnovio.proxy.LocalProxyServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class P2PPlayerDelegate implements IP2PPlayer {
	public static final String P2PSOZIP_DOWNLOAD_URL = "http://dla.cdn.vendor.example/download/lib/201602150/p2p_so.zip";
	private ArrayList mPlayerList = null;
	private static P2PPlayerDelegate mInstance = null;

	public P2PPlayerDelegate() {
		mPlayerList = new ArrayList();
		mPlayerList.add(new LivePlayer01());
		mPlayerList.add(new QlivePlayer());
		mPlayerList.add(new LivePlayer02());
		mPlayerList.add(new LivePlayer03());
		mPlayerList.add(new LivePlayer04());
		mPlayerList.add(new LivePlayer05());	
		mPlayerList.add(new LivePlayer06());
		mPlayerList.add(new LivePlayer07());
		mPlayerList.add(new LivePlayer08());
		mPlayerList.add(new LivePlayer09());
		mPlayerList.add(new LivePlayer10());
		mPlayerList.add(new LivePlayer11());
		mPlayerList.add(new LivePlayer12());
		mPlayerList.add(new LivePlayer13());
		mPlayerList.add(new LivePlayer14());
		mPlayerList.add(new GdtvPlayer());
		mPlayerList.add(new LivePlayer15());
		mPlayerList.add(new GdphonePlayer());
		mPlayerList.add(new LivePlayer16());
		mPlayerList.add(new LivePlayer17());
		mPlayerList.add(new LivePlayer18());
		mPlayerList.add(new GxtvPlayer());
		mPlayerList.add(new LivePlayer19());
		mPlayerList.add(new LivePlayer20());
		mPlayerList.add(new LivePlayer21());
		mPlayerList.add(new LivePlayer22());
		mPlayerList.add(new LivePlayer23());
		mPlayerList.add(new LivePlayer24());
		mPlayerList.add(new LivePlayer25());
		mPlayerList.add(new LivePlayer26());
		mPlayerList.add(new LivePlayer27());
		mPlayerList.add(new LivePlayer28());
		mPlayerList.add(new LivePlayer29());
		mPlayerList.add(new CgtvPlayer());
		mPlayerList.add(new LivePlayer30());
		mPlayerList.add(new LivePlayer31());
		mPlayerList.add(new LivePlayer32());
		mPlayerList.add(new LivePlayer33());
		mPlayerList.add(new AishangPlayer());
		mPlayerList.add(new HdpPlayer());
		mPlayerList.add(new LivePlayer34());
		mPlayerList.add(new HdpProxyPlayer());
		mPlayerList.add(new LivePlayer35());
		mPlayerList.add(new LivePlayer36());
		
	}

	public static P2PPlayerDelegate getInstance() {
		return mInstance;
	}

	public void destroy() {
		Utility.LogD("P2PPlayerDelegate", "destroy()");
		if(mPlayerList != null){
			Iterator iterator = this.mPlayerList.iterator();
			while(true){
				if(!iterator.hasNext())
					break;
				ChannelPlayer player = (ChannelPlayer)iterator.next();
				player.release();
			}
		}
		if (LocalProxyServer.running) {
			LocalProxyServer.stop();
		}
		mInstance = null;
	}

	public Map getHttpHeader(String url) {
		if(mPlayerList != null){
			Iterator iterator = this.mPlayerList.iterator();
			while(true){
				if(!iterator.hasNext())
					break;
				ChannelPlayer player = (ChannelPlayer)iterator.next();
				if(player.canHandle(url)){
					Utility.LogD("P2PPlayerDelegate", "getHttpHeader() url:" + url);
					return player.getHeaders(url);
				}
			}
		}
		return null;
	}

	public String getLoadADJson(String url) {
		if(mPlayerList != null){
			Iterator iterator = this.mPlayerList.iterator();
			while(true){
				if(!iterator.hasNext())
					break;
				ChannelPlayer player = (ChannelPlayer)iterator.next();
				if(player.isStarsUrl(url)){
					return player.getVideoInfo(url);
				}
			}
		}
		return null;
	}

	public JSONObject getLog(String url) {
		if(mPlayerList != null){
			Iterator iterator = this.mPlayerList.iterator();
			while(true){
				if(!iterator.hasNext())
					break;
				ChannelPlayer player = (ChannelPlayer)iterator.next();
				if(player.canHandle(url)){
					Utility.LogD("P2PPlayerDelegate", "getLog() url:" + url);
					JSONObject logObject = player.getLogInfo();
					try{
						if(logObject != null){
							logObject.put("sourceUrl", url);
							logObject.put("version", getVersion());
							if(logObject.getString("parsedURL").length() > 0){
								logObject.put("result", "success");
							}else{
								logObject.put("result", "fail");
							}
							return logObject;
						}else{
							logObject = new JSONObject();
							logObject.put("sourceUrl", url);
							logObject.put("version", getVersion());
							logObject.put("result", "fail");
							return logObject;
						}
					}catch(Exception e){
						// go on with the next matching player
					}
				}
			}
		}
		return null;
	}

	public String getP2PUrl(String url) {
		if(mPlayerList != null){
			Iterator iterator = this.mPlayerList.iterator();
			while(true){
				if(!iterator.hasNext())
					break;
				ChannelPlayer player = (ChannelPlayer)iterator.next();
				if(player.canHandle(url)){
					Utility.LogD("P2PPlayerDelegate", "getP2PUrl() url:" + url);
					if (Utility.DEBUG&&Utility.getVersionCode()>90)
						ObserverManager.getInstance().notify("notify_playerlog", null, "getP2PUrl() p2pUrl="+url);
					String p2pUrl = player.getPlayUrl(url);
					if (Utility.DEBUG&&Utility.getVersionCode()>90)
						ObserverManager.getInstance().notify("notify_playerlog", null, "getP2PUrl() playUrl="+p2pUrl);
					return p2pUrl;
				}
			}
		}
		return null;
	}

	public int getVersion() {
		return 201604061;
	}

	public void init() {
		Utility.LogD("P2PPlayerDelegate", "init()");		
		PlayerUtil.setVersion(getVersion());
		if(mPlayerList != null){
			Iterator iterator = this.mPlayerList.iterator();
			while(true){
				if(!iterator.hasNext())
					break;
				iterator.next();
			}
		}
		mInstance = this;
	}

	public boolean isLoadAD(String url) {
		if(mPlayerList != null){
			Iterator iterator = this.mPlayerList.iterator();
			while(true){
				if(!iterator.hasNext())
					break;
				ChannelPlayer player = (ChannelPlayer)iterator.next();
				if(player.isStarsUrl(url)){
					return true;
				}
			}
		}
		return false;
	}

	public boolean isP2PUrl(String url) {
		if(mPlayerList != null){
			Iterator iterator = this.mPlayerList.iterator();
			while(true){
				if(!iterator.hasNext())
					break;
				ChannelPlayer player = (ChannelPlayer)iterator.next();
				if(player.canHandle(url)){
					Utility.LogD("P2PPlayerDelegate", "isP2P true url:" + url);
					return true;
				}
			}
		}
		Utility.LogD("P2PPlayerDelegate", "isP2P false url:" + url);
		return false;
	}

	public boolean isP2PUrlReady(String url) {
		if(mPlayerList != null){
			Iterator it  = this.mPlayerList.iterator();
			while(true){
				if(!it.hasNext())
					break;
				ChannelPlayer player = (ChannelPlayer)it.next();
				if(player.canHandle(url)){
					return player.hasResult();
				}
			}
		}
		return false;
	}

	public void startChannel(String url) {
		if(mPlayerList != null){
			Iterator iterator = this.mPlayerList.iterator();
			while(true){
				if(!iterator.hasNext())
					break;
				ChannelPlayer player = (ChannelPlayer)iterator.next();
				if(player.canHandle(url)){
					Utility.LogD("P2PPlayerDelegate", "startChannel() url:" + url);
					player.startChannel(url);
					break;
				}
			}
		}
	}

	public void stopChannel(String url) {
		if(mPlayerList != null){
			Iterator iterator = this.mPlayerList.iterator();
			while(true){
				if(!iterator.hasNext())
					break;
				ChannelPlayer player = (ChannelPlayer)iterator.next();
				if(player.canHandle(url)){
					Utility.LogD("P2PPlayerDelegate", "stopChannel() url:" + url);
					player.stopChannel(url);
					break;
				}
			}
		}
	}
	
	public static boolean isCIBN(){
		try{
			if(Utility.getAppType() == AppType.MoliTVCIBN){
				return true;
			}
		}catch(Throwable e){
			
		}
		return false;
	}
}
