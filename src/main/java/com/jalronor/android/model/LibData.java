/*
 * Describes one downloadable library entry read from an update configuration. The constructor
 * picks the entry named libName, and needUpgrade compares its version with the one already
 * installed. After a download, setDownloadedFilePath accepts the file only if its MD5 matches.
 * isDownloadedSuccess and hasError then report the outcome from the stored path.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;
import com.jalronor.android.LibUpdater;
import com.jalronor.android.config.AppSettings;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LibData {
	
	public int downloadTimes = 0;
	
	public String libName;
	public int newVersion;
	public int oldVersion;
	public String url;
	public String md5;

	public LibData(JSONObject configJsonObj,String libName) {

		this.libName = libName;
		if(configJsonObj!=null){
			if(configJsonObj.has(this.libName)){
				try {
					JSONObject infoJsonObj =  configJsonObj.getJSONObject(this.libName);
					this.newVersion = Utility.parseInt(infoJsonObj.get("version"));
					// The installed version is the larger of the saved version for this library
					// and the built-in default, so a saved 3 with a default of 5 gives 5.
					this.oldVersion = AppSettings.getConfigInt(LibUpdater.getVersionKey(libName),0);
					int defaultLibVersion = LibUpdater.getDefaultLibVersion();
					this.oldVersion = Math.max(this.oldVersion, defaultLibVersion);
					this.url = infoJsonObj.getString("url");
					this.md5 = infoJsonObj.getString("md5");
				} catch (JSONException e) {
					// On a JSON error newVersion becomes 0, so needUpgrade stays false even if url
					// was already read.
					this.newVersion = 0;
				}

			}

		}
	}
	public boolean needUpgrade(){
		return newVersion > oldVersion && !Utility.stringIsEmpty(url) && !Utility.stringIsEmpty(md5);
	}
	
	public String downloadedFilePath = null;
	public boolean isCompleted = false;
	public String errorMessage = null;

	public void setDownloadedFilePath(String downloadedFilePath) {
		// An empty path or missing md5 leaves both the stored path and errorMessage unchanged.
		if(Utility.stringIsEmpty(downloadedFilePath) || Utility.stringIsEmpty(this.md5)){
			
		}else{
			File file = new File(downloadedFilePath);
			String curFileMd5 = MD5Util.getFileMD5Checksum(file);
			if(this.md5.equals(curFileMd5)){
				this.downloadedFilePath = downloadedFilePath;
			}else{
				errorMessage = "md5 is not matched";
			}
		}
	}
	public boolean isDownloadedSuccess(){
		return !Utility.stringIsEmpty(this.downloadedFilePath);
	}
	public boolean hasError(){
		// This is also true after an MD5 mismatch, since the path is then never stored.
		return needUpgrade() && !isDownloadedSuccess();
	}

}
