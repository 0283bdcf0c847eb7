/*
 * Resolves a page on the accepted host into one MP4 address. The page's showPlayer({id:"..."})
 * call supplies a video id, which a mobile endpoint turns into the address inside a
 * playForMobile('...') reply. The map gets only an SD entry. Page failures throw code 8 and
 * endpoint failures throw code 9.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.text.TextUtils;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

public final class PeopleVideoParser extends VideoParserBase {

    public PeopleVideoParser()
    {
        super();
        getHttpHelper().setUserAgent("Mozilla/5.0 (iPad; CPU OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53");
    }
	@Override
	public boolean accepts(Uri uri) {
		// A URI without a host makes getHost return null and this line throw.
		String host = uri.getHost().toLowerCase();
			
		return host.indexOf("people.com.cn") >= 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public HashMap parseVideoInfo(Uri uri) {
		HashMap map = new HashMap();
		String url = uri.toString();

		String contents = "";
		try {
			// A failed page fetch is only printed, so contents stays empty and the check below
			// reports it as code 8.
			contents = getHttpHelper().fetchUrl(url);
		} catch (ParserException e) {
			e.printStackTrace();
		}		

		if (Utility.stringIsEmpty(contents)) {
			throw new ParserException(
					8,
					"page url empty error");
		}
		
		// Index 1 is the id group; when nothing matches, RegexUtils yields an empty string and the
		// next check rejects it.
		String vid = RegexUtils.matchGroups("showPlayer\\(\\{id:\"([^\"]+)", contents)[1];
		
		if(TextUtils.isEmpty(vid))
			throw new ParserException(
					8,
					"page contennt error");			
		
		String mp4Url = "";
		
		String paramUrl = String.format("http://tvplayer.people.com.cn/getXML.php?path=%s&callback=playForMobile&ios=1", vid);
		// This fetch is not wrapped, so a failure here propagates to the caller.
		String apiResult = getHttpHelper().fetchUrl(paramUrl);
		if(TextUtils.isEmpty(apiResult))
			throw new ParserException(9,
					"api result null");
		mp4Url = RegexUtils.matchGroups("playForMobile\\('([^']+)", apiResult)[1];
		if(TextUtils.isEmpty(mp4Url))
			throw new ParserException(9,
					"api can not find url");
		
		map.put(VideoDefinition.VideoDefinition_SD, mp4Url);
		
		return map;		
	}

}
