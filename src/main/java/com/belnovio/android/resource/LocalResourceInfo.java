/*
 * Keeps a resource's last installed info in a JSON file beside it, so a later load can compare
 * versions without downloading. setInfo fills the in-memory object, save writes it out, and
 * tryLoad reads it back. The getters read whichever object is in memory and return defaults for
 * missing keys.
 */
package com.belnovio.android.resource;

import com.belnovio.android.util.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalResourceInfo implements IResourceInfo{

	private File mResourceInfoFile;
	private JSONObject mInfoObj;
	public LocalResourceInfo(File resourceFile){
		// The info path is the resource's absolute path plus .json, so libfoo.so becomes
		// libfoo.so.json.
		mResourceInfoFile = new File(resourceFile.getAbsoluteFile() + ".json");
		mInfoObj = new JSONObject();
	}
	
	public boolean exists(){
		return mResourceInfoFile.exists();
	}
	
    public synchronized boolean tryLoad() {
    	if (!mResourceInfoFile.exists())
    		return false;
    	// A non-empty name means the info is already in memory, from an earlier read or from
    	// setInfo, so the file is not read again.
    	if (!Utility.stringIsEmpty(getName()))
    		return true;
    	BufferedReader br = null;
    	try{
    		br = new BufferedReader(new FileReader(mResourceInfoFile));
    		String line;
    		StringBuilder sb = new StringBuilder();
    		while((line =br.readLine()) != null) {
    			sb.append(line);
    			sb.append(System.getProperty("line.separator"));
    		}
    		// The whole file is parsed as one object; an unreadable or malformed file makes
    		// tryLoad return false and leaves the previous object in place.
    		mInfoObj = new JSONObject(sb.toString());
    		
    	} catch (IOException e) {
    		if(br != null)
    			try {
    				br.close();
    			} catch (IOException e1) {
    				e1.printStackTrace();
    			}
    		return false;
    	} catch (JSONException e) {
    		if(br != null)
    			try {
    				br.close();
    			} catch (IOException e1) {
    				e1.printStackTrace();
    			}
    		return false;
    	} finally {
    		if(br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		
    	}
    	
    	return true;
    	
    }

    public synchronized void save() {
		if (mResourceInfoFile == null) {
			throw new IllegalArgumentException(
					"resource info file should not be null.");
		}
		if (mResourceInfoFile.exists() && !mResourceInfoFile.canWrite()) {
			throw new IllegalArgumentException("File cannot be written: "
					+ mResourceInfoFile);
		}
		if (mInfoObj == null){
			throw new NullPointerException("info json is null");
		}
		Writer writer = null;
		try {
			// Write errors are only printed, so save returns normally whether or not the file was
			// written.
			writer = new BufferedWriter(new FileWriter(mResourceInfoFile));
			writer.write(mInfoObj.toString());
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    };

	@Override
	public String getName() {
		return mInfoObj.optString("name");
	}

	@Override
	public String getUrl() {
		return mInfoObj.optString("url");
	}

	@Override
	public String getMd5() {
		return mInfoObj.optString("md5");
	}

	@Override
	public long getVersion() {
		return mInfoObj.optLong("version");
	}
	
	@Override
	public ResourceType getType() {
		// A missing type key defaults to 2, which valueOfInt maps to Dex.
		return ResourceType.valueOfInt(mInfoObj.optInt("type", 2));
	}

	/**
	 * Copies all five fields from the given info into the JSON object, storing the type as its
	 * ordinal.
	 */
	public void setInfo(IResourceInfo info) {
		if (mInfoObj == null)
			mInfoObj = new JSONObject();
		try {
			mInfoObj.put("name", info.getName());
			mInfoObj.put("url", info.getUrl());
			mInfoObj.put("md5", info.getMd5());
			mInfoObj.put("version", info.getVersion());
			mInfoObj.put("type", ResourceType.intValue(info.getType()));
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

}
