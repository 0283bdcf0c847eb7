/*
 * Holds the single internal flag read from the configuration XML.
 */
package com.ixraren.epg.config;

public class ConfigInfo {
	public boolean internal;
	
	public ConfigInfo(){
		
	}
	
	public ConfigInfo(boolean internal){
		this.internal = internal;
	}
}
