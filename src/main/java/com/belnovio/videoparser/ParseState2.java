/*
 * Mutable state of one parse: the location and vid taken from the URL, and a map from
 * VideoDefinition to VideoFile.
 */
package com.belnovio.videoparser;

import java.util.HashMap;

final class ParseState2 {
	final BaofengParser parser;
	//视频集
	public String location;
	//视频定义-->视频文件
	public HashMap definitions; 
	public String vid;
	
	public ParseState2(BaofengParser param) {
		this.parser = param;
		location = "";
		definitions = new HashMap();
		vid = "";
	}
}
