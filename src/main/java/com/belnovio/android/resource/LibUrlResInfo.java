/*
 * Derives resource info from an HTTP URL alone, reading the last three path segments as version,
 * checksum and file name, and taking the type from how the name ends.
 */
package com.belnovio.android.resource;

import com.belnovio.android.util.Utility;

public class LibUrlResInfo implements IResourceInfo {
	private String mName;
	private String mUrl;
	private long mVersion;
	private String mMD5;
	private ResourceType mType;
	
	public LibUrlResInfo(String url){
		if (!Utility.isHttpUrl(url)){
			throw new IllegalArgumentException("url format err");
		}
		mUrl = url;
		
		// Example: a URL ending in /123/<32-character segment>/libfoo.so gives version 123, that
		// segment as checksum, name libfoo.so and type Lib; with three or fewer segments, name,
		// type, checksum and version all stay unset.
		String[] splitSet = url.split("/");
		if (splitSet.length > 3){
			mName = splitSet[splitSet.length-1];
			if (mName.endsWith("so")){
				mType = ResourceType.Lib;
			}else if(mName.endsWith("dex")){
				mType = ResourceType.Dex;
			}else if(mName.endsWith("jar")){
				mType = ResourceType.Dex;
			}else if(mName.endsWith("zip")){
				mType = ResourceType.Zip;
			}else{
				mType = ResourceType.File;
			}
			String md5Str = splitSet[splitSet.length - 2];
			if (md5Str.length() == 32)
				mMD5 =md5Str;
			mVersion  = Utility.parseLong(splitSet[splitSet.length - 3]);
		}
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	@Override
	public String getMd5() {
		return mMD5;
	}

	@Override
	public long getVersion() {
		return mVersion;
	}

	@Override
	public ResourceType getType() {
		return mType;
	}

}
