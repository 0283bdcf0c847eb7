/*
 * Carries one job-query stream: hashId, clarity and token, plus streamHash, filled later; fields
 * start empty, so equals never meets null.
 */
package com.belnovio.videoparser;

final class StreamEntry
{
    public String hashId;
    public String clarity;
    public String token;
    public String streamHash;
    
    final FunshionParser owner;
    public StreamEntry(FunshionParser owner)
    {
    	this.owner = owner;
	    this.hashId = "";
	    this.clarity = "";
	    this.token = "";
	    this.streamHash = "";
    }
}
