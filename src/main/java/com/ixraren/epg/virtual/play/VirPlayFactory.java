/*
 * Requests play information for one episode and parses the JSON reply into a VirPlayObj. The
 * constructor fixes the site, episode URL and extid. getPostArgs turns these, together with device
 * and app details, into POST parameters. analysisData reads the top-level reply object and passes
 * its play section to PlaySectionObj.build.
 */
package com.ixraren.epg.virtual.play;

import android.os.Build;
import android.util.JsonReader;

import com.ixraren.epg.HttpJsonFactoryBase;
import com.ixraren.epg.dac.DACService;
import com.ixraren.epg.utils.AtvUtils;
import com.ixraren.epg.utils.UriUtils;
import com.ixraren.epg.virtual.play.model.PlaySectionObj;
import com.ixraren.epg.virtual.play.model.VirPlayObj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VirPlayFactory extends HttpJsonFactoryBase<VirPlayObj> {

	private String siteId;
	private String episodeUrl;
	private String extId;
	
	public VirPlayFactory(String site, String episodeUrl, String extId)
	{
		this.siteId = site;
		this.episodeUrl = episodeUrl;
		this.extId = extId;
	}
	
	@Override
	protected VirPlayObj analysisData(JsonReader jsonReader) throws IOException {
		VirPlayObj virPlayObj = new VirPlayObj();  
		jsonReader.beginObject();  
		// Keys other than the six handled ones are skipped, so extra server fields do not break
		// parsing; a key missing from the reply leaves its setter uncalled.
		while (jsonReader.hasNext()) { 
			String name = jsonReader.nextName();  
			if ("result".equals(name)) {  
				virPlayObj.setResult(jsonReader.nextBoolean()); 
			} else if ("info".equals(name)) { 
				virPlayObj.setInfo(jsonReader.nextString()); 
			} else if ("next".equals(name)) { 
				virPlayObj.setNext(jsonReader.nextString()); 
			} else if ("step".equals(name)) { 
				virPlayObj.setStep(jsonReader.nextInt()); 
			} else if ("weburl".equals(name)) { 
				virPlayObj.setWeburl(jsonReader.nextString()); 
			} else if ("play".equals(name)) {
			    // PlaySectionObj.build returns null for a JSON null, so the stored play section
			    // may be null.
			    virPlayObj.setPlay(PlaySectionObj.build(jsonReader));
			} else {
			    jsonReader.skipValue();
			}  
		}  
		jsonReader.endObject();  
		return  virPlayObj;  
	}

	@Override
	protected String createUri(List<String> inargs) {
		// Returns the same endpoint whatever arguments are given.
		return "http://virtual.mobile.ixraren.com/openapi";
	}

	@Override
	protected ArrayList<NameValuePair> getPostArgs(Object... inargs)
	{
		ArrayList<NameValuePair> sValueList = null;
		// With no episode URL, no arguments are built and null is returned.
		if (episodeUrl != null)
		{
			HashMap<String, String> args = new HashMap<String, String>();
			//get args
	        args.put("device", Build.MANUFACTURER + "|" + Build.MODEL + "|"
	                    + Build.DEVICE);
	        args.put("osv", Build.VERSION.RELEASE);
	        args.put("sv", AtvUtils.getAppVersionName());
	        args.put("platform", "launcher");
	        args.put("channel", UriUtils.Channel);
	        // The episode URL is sent only in the form that DACService.encryption returns.
	        args.put("url", DACService.encryption(episodeUrl));
	        args.put("site", siteId);
	        args.put("extid", extId);
	        args.put("action", "play");
	        args.put("mac", AtvUtils.getLocalMacAddress());
	        args.put("imei", AtvUtils.mDeviceID);
	        args.put("data", "");
			
	        sValueList = new ArrayList<NameValuePair>();
	        // HashMap iteration order is unspecified, so the order of the parameters in the list
	        // is not fixed.
	        Set<String> keys = args.keySet();
	        for (String key : keys)
	        {
	        	sValueList.add(new BasicNameValuePair(key, args.get(key)));
	        }
		}
		return sValueList;
	}
}
