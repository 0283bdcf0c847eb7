/*
 * Holds one media-play stream: its decoded hash, encoded token and clarity code, each starting
 * empty.
 */
package com.belnovio.videoparser;

final class PlayItem
{
	
    public String token;
    public String hash;
    public String code;
    
    final FunshionParser owner;
    PlayItem(FunshionParser owner){
    	this.owner = owner;
    	token = "";
    	hash = "";
    	code = "";
    }
}
