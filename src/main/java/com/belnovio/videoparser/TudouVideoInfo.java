/*
 * Holds the values fetchPageInfo scrapes for a Tudou page; every field starts empty rather than
 * null.
 */
package com.belnovio.videoparser;

final public class TudouVideoInfo
{
	final TudouParser owner;
	public String icode;
	public String fileUrl;
	public String adKey;
	public String formatFlag;
	
	protected TudouVideoInfo(TudouParser owner) 
	{
		this.owner = owner;
		this.icode = "";
		this.fileUrl = "";
		this.adKey = "";
		this.formatFlag = "";
	}
}
