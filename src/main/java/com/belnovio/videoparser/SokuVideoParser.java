/*
 * Resolves a soku search or redirect page to the video page it links to, then hands that page to
 * whichever parser accepts it. A url= query parameter is tried first. Otherwise the page is
 * fetched and its links are scanned one section at a time, then across the whole page, taking the
 * first link that a parser from DefaultVideoParser accepts. The chosen page is fetched once to
 * check its pageurl value before the accepting parser builds the definition map. Every failure
 * reaches the caller as a ParserException with code 8.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

public final class SokuVideoParser extends VideoParserBase {
	
	@Override
	public boolean accepts(Uri uri) {
		return uri.getHost().toLowerCase().indexOf("www.soku.com") >= 0;
	}
	
	/**
	 * Returns the accepting parser's map, or an empty map when no link is accepted or the final
	 * lookup finds no parser. Every exception raised inside, including those from the delegated
	 * parser, is rethrown as code 8.
	 */
	private HashMap findTargetVideo(String url)
	{
		Uri realUri = null;
		HashMap videoUrls = new HashMap();
		
		try {
			// A target URL in the url= parameter is used directly when some parser accepts it.
			if(url.contains("?url=")){
				// The value runs up to the next ampersand, so for ?url=A&k=1 group 1 is A. It is
				// parsed as it stands, with no URL decoding.
				String[] urls = RegexUtils.matchGroups("url=([^&]+)", url);
				if (!Utility.stringIsEmpty(urls[1])) {
					if (new DefaultVideoParser().getParserByUrl(Uri.parse(urls[1])) != null)
						realUri = Uri.parse(urls[1]);
				}
			}
			
			if(realUri == null){
		        String contents = getHttpHelper().fetchUrl(url);
		        
		        String[] urls = null;
				if(!Utility.stringIsEmpty(contents)){
					String targetContents;
					// The index must be above 0, so a marker at the very start of the page is
					// treated as absent.
					int n = contents.indexOf("class=\"clearfix\"");
					// Each scan checks hrefs in turn and cuts the text after each one, ending when
					// no href is left or the href is not found past index 0.
					if(n>0){
						targetContents = contents.substring(n,contents.length());
						while(true){
							
							urls = RegexUtils.matchGroups("href=['\"]?([^'\"]+)['\"]?",targetContents);
							String realUrl = urls[1];
							
							if(!Utility.stringIsEmpty(realUrl)){
								if(realUrl.startsWith("http://")){
			        				if(new DefaultVideoParser().getParserByUrl(Uri.parse(realUrl))!= null){
										realUri = Uri.parse(realUrl);
										break;
			        				}
								}
								// Cutting after the first occurrence of the link text moves the
								// scan past this href. For "href=a … href=b", the next match then
								// sees only the text after a and finds b.
								n = targetContents.indexOf(realUrl);
								if(n>0){
									targetContents = targetContents
											.substring(n + realUrl.length(),
													targetContents.length());
								}
								else {
									break;
								}
								
							}
							else
								break;
						}
					}
					if(realUri == null) {
						n = contents.indexOf("<!-- vedio start -->");
						// The fallback marker is matched literally in the page text.
						if(n < 0)
							n = contents.indexOf("综合排序");
						
						if(n>0){
							targetContents = contents.substring(n,contents.length());
							while(true){
							
								urls = RegexUtils.matchGroups("href=['\"]?([^'\"]+)['\"]?",targetContents);
								String realUrl = urls[1];
								
								if(!Utility.stringIsEmpty(realUrl)){
									
									// Only soku redirect links are opened; the target is read from
									// their url= parameter.
									if(realUrl.startsWith("http://") && realUrl.startsWith("http://www.soku.com")
											&& realUrl.contains("?url=")) {
										
										// This pattern also stops at a quote, so a value with no
										// following ampersand ends where the href's closing quote
										// is.
										urls = RegexUtils.matchGroups("url=([^'\"&]+)",realUrl);								
										realUrl = urls[1];
										if (!Utility.stringIsEmpty(realUrl)){
											if (realUrl.startsWith("http://")) {
												if(new DefaultVideoParser().getParserByUrl(Uri.parse(realUrl))!= null){
													realUri = Uri.parse(realUrl);
													break;
			        							}
											}
										}
										else
											break;
									}
									
									// For a redirect link whose target was rejected, realUrl now
									// holds the inner URL. The cut is therefore made after that
									// text, not after the full href.
									n = targetContents.indexOf(realUrl);
									if(n>0){
										targetContents = targetContents
												.substring(
														n + realUrl.length(),
														targetContents.length());
									}
									else {
										break;
									}
									
								}
								else
									break;
							}
						}						
					}
					
					if (realUri == null) {
						n = contents.indexOf("class=\"detailinfo\"");
						if (n > 0) {
							targetContents = contents.substring(n,
									contents.length());
							while (true) {
								urls = RegexUtils.matchGroups(
										"href=['\"]?([^'\"]+)['\"]?",
										targetContents);
								String realUrl = urls[1];

								if (!Utility.stringIsEmpty(realUrl)) {
									
									if (realUrl.startsWith("http://")) {
										if(new DefaultVideoParser().getParserByUrl(Uri.parse(realUrl))!= null){
											realUri = Uri.parse(realUrl);
											break;
			        					}
									}
									n = targetContents.indexOf(realUrl);
									if (n > 0) {
										targetContents = targetContents.substring(
														n + realUrl.length(),targetContents.length());
									} else {
										break;
									}

								} else
									break;
							}
						}
					}
					
					// As a last resort the whole page is scanned; this changes contents, which
					// later steps no longer use.
					if(realUri==null){
						while(true){
							urls = RegexUtils.matchGroups("href=['\"]?([^'\"]+)['\"]?",contents);
							String realUrl = urls[1];
							if(!Utility.stringIsEmpty(realUrl)){
								if(realUrl.startsWith("http://")){
			        				if(new DefaultVideoParser().getParserByUrl(Uri.parse(realUrl))!= null){
										realUri = Uri.parse(realUrl);
										break;
			        				}
								}
								
								n = contents.indexOf(realUrl);
								if(n>0){
									contents = contents.substring(n + realUrl.length(),contents.length());
								}
								else {
									break;
								}
								
							}
							else
								break;
						}
					}
				}
			}

			if (realUri != null) {
				// The target is fetched with a desktop Chrome user agent as UTF-8. Only its
				// pageurl value is used here.
				String str = getHttpHelper().fetchString(
						realUri.toString(), 
						"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", 
						null, 
						null, 
						"UTF-8", 
						false);
				String pageUrl = extractParam("pageurl", str);
				
				// A pageurl value of "y404" from the target page marks a missing video.
				if(pageUrl.equals("y404"))//so we find target 404
					throw new ParserException(8, "page 404 error");
				
				// The parser is looked up again for the final URI. If none is found, the empty map
				// is returned and parseVideoInfo then throws.
				VideoParserBase parser = new DefaultVideoParser()
						.getParserByUrl(realUri);
				if (parser != null)
					videoUrls = parser.parseVideoInfo(realUri);
			}
	        
          } catch (Throwable e) {
              // Whatever code the original exception carried, including the 404 case above, it is
              // replaced by 8 and only the message is kept.
              throw new ParserException(8, e.getMessage());
          }
		return videoUrls;
	}

	@SuppressWarnings("unchecked")
	@Override
	public HashMap parseVideoInfo(Uri uri) {
		HashMap videoUrls = new HashMap();
		
		// The caught exception is held here so the empty-result check can rethrow it instead of
		// building a new one.
		Exception pe = null;
		try {
			String uriString = uri.toString();
			videoUrls = findTargetVideo(uriString);
		} catch (ParserException e) {
			pe = e;
		} 
		
		// A stored failure is rethrown as it is; otherwise the URL is the message.
		if (videoUrls == null || videoUrls.size() == 0){
			if(pe != null)
				throw (ParserException)pe;
			else
				throw new ParserException(8, uri.toString());
		}
		return videoUrls;
	}

}
