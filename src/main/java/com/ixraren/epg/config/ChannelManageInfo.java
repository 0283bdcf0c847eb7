/*
 * Plain holder for the channel flags and the safety level filled by ChannelManageFactory.
 */
package com.ixraren.epg.config;

public class ChannelManageInfo {
	public boolean isLive;
	public boolean isSportsLive;
	public boolean isVirtual;
	public int safelevel;
	public boolean isPush = false;
	
	public ChannelManageInfo(){
		
	}
	
	public ChannelManageInfo(boolean isLive ,boolean isSportLive,boolean isVirtual,
			String startpic,boolean isJump,boolean isPush,int safelevel){
		this.isLive = isLive;
		this.isSportsLive = isSportLive;
		this.isVirtual = isVirtual;
		this.safelevel = safelevel;
	}
	
	/**
	 * Fallback with every flag off and safelevel 1, whereas the no-arg constructor, and a parse
	 * that has no safelevel key, leave it at 0.
	 */
	public static ChannelManageInfo defaultConfig(){
		ChannelManageInfo info = new ChannelManageInfo();
		info.isLive = false;
		info.isSportsLive = false;
		info.isVirtual = false;
		info.safelevel = 1;
		return info;
	}
	
	@Override
	public String toString() {
		return "isLive:" + isLive + ";isSportLive:" + isSportsLive
				+ ";isVirtual:" + isVirtual +"safelevel"+ safelevel;
	}
	
}
