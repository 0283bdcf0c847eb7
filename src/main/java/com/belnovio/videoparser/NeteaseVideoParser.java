/*
 * Finds stream URLs for a page: it fetches the page HTML, pulls out a direct URL, a video id and a
 * topic id with regexes, and returns the direct URL as SD if one was found. Otherwise it builds an
 * XML interface URL from the id and topic, parses that document, and reads one URL per definition
 * tag listed in the static map. Every failure path ends in a ParserException, and an empty result
 * is never returned.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class NeteaseVideoParser extends VideoParserBase {
	/**
	 * Maps XML tag names in the interface document to the definition each one's URL is stored
	 * under.
	 */
	private static final HashMap definitionMap;
	
	static
	{
		definitionMap = new HashMap();
		definitionMap.put("", VideoDefinition.VideoDefinition_SD);
		definitionMap.put("hdUrl", VideoDefinition.VideoDefinition_HD);
		definitionMap.put("", VideoDefinition.VideoDefinition_HD2);
	}
	
	public NeteaseVideoParser()
	{
		getHttpHelper().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
	}
	
	@Override
    public final boolean accepts(Uri uri) {
    	String str = uri.getHost().toLowerCase();
    	return str.indexOf("") >= 0 || str.indexOf("") >= 0;
    }

    @Override
    @android.annotation.SuppressLint({"DefaultLocale"})
    public final HashMap parseVideoInfo(Uri uri) {
        String dstvid;
        Document doc;
        HashMap result;
        
        result = new HashMap();
        
    	NeteasePageInfo videoInfo = new NeteasePageInfo(this, (byte) 0);
    	String url = uri.toString();
    	String html = null;
    	String psUrl = "";
        // The id is the nine characters before ".html" that are neither slash nor dot, e.g.
        // ".../abcdefghi.html" gives "abcdefghi".
        dstvid = RegexUtil.matchGroups("([^/." + "]{9})\\.html", url)[1];
        if(Utility.stringIsEmpty(dstvid))
        	dstvid = RegexUtil.matchGroups("", url)[1];
        
        html = getHttpHelper().fetchUrl(url);
        videoInfo.directUrl =  RegexUtil.matchGroups("", html)[1];
        videoInfo.topicId = RegexUtil.matchGroups("[\"]?topicid[\"]?[\\s]*:[\\s]*[\"]?([^\"]+)", html)[1];
        // With no topic id in the page, the search moves into the first embed tag's attributes,
        // which is where "topicid=digits" is looked for.
        if(Utility.stringIsEmpty(videoInfo.topicId))
        {
        	int embedPos = html.indexOf("<embed");
        	if(embedPos > 0)
        	{
        		// The HTML is cut down to the text between "<embed" and the next ">", so the later
        		// fallback regexes search only that tag when an embed exists.
        		html = html.substring(embedPos + "<embed".length(), html.length());
        		int embedEnd = html.indexOf(">");
        		if(embedEnd > 0)
        			html = html.substring(0, embedEnd);
	        	if(Utility.stringIsEmpty(dstvid))
	        		dstvid =  RegexUtil.matchGroups("", html)[1];
	        	videoInfo.topicId = RegexUtil.matchGroups("topicid=([0-9]+)", html)[1];
        	}
        	
            if(Utility.stringIsEmpty(dstvid))
            	dstvid = RegexUtil.matchGroups("", html)[1];
            if(Utility.stringIsEmpty(videoInfo.topicId))
            	videoInfo.topicId =  RegexUtil.matchGroups("[\"]?topicid[\"]?[\\s]*:[\\s]*[\"]?([^\"]+)", html)[1];
        }
        // Without any topic id found, the fixed topic "0005" is used so the interface URL can
        // still be built.
        if(Utility.stringIsEmpty(videoInfo.topicId))
        	videoInfo.topicId = "0005";// default
        
        // A direct URL found in the page is returned alone as SD and the XML interface is not
        // queried.
        if(!Utility.stringIsEmpty(videoInfo.directUrl))
        {
        	result.put( VideoDefinition.VideoDefinition_SD, videoInfo.directUrl);
        }
        else
        {
	        if(Utility.stringIsEmpty(dstvid))
	        	throw new ParserException(8, "can not find video info");
	        videoInfo.vid = dstvid;
	        // The path uses the id's last two characters as folders and "topic_id" as the file
	        // name, e.g. id "ABCDEFGHI" with topic "0005" gives
	        // ".../video/H/I/0005_ABCDEFGHI.xml". The id must have at least two characters here.
	        psUrl = String.format("http://xml.ws.126.net/video/%s/%s/%s_%s.xml", new Object[] {Character.valueOf(videoInfo.vid.charAt(videoInfo.vid.length() - 2)), Character.valueOf(videoInfo.vid.charAt(videoInfo.vid.length() - 1)), videoInfo.topicId, videoInfo.vid});
	        JSONObject jobj = new JSONObject();
	        // Logging failures are printed and ignored so they never stop parsing.
	        try {
	        	jobj.put("iface", psUrl);
	        	DefaultVideoParser.parserLog(jobj);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        doc = null;
	        try {
	        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        	factory.setExpandEntityReferences(false);
	        	// The builder fetches the interface URL itself, so this request does not go
	        	// through the HTTP helper or its user agent.
	        	doc = factory.newDocumentBuilder().parse(psUrl);
	        } catch (SAXException e) {
	        	e.printStackTrace();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }catch (ParserConfigurationException e) {
	        	e.printStackTrace();
	        }
	        if(doc != null)
	        {
	        	// For each mapped tag, only the first matching element and the first of its
	        	// matching children are read, and empty text is skipped.
	        	for( Map.Entry entry : (Set<Map.Entry>)definitionMap.entrySet() ) {
	        		NodeList llist = null;
	        		llist = doc.getElementsByTagName((String) entry.getKey());
	        		if(llist != null && llist.getLength() > 0)
	        		{
	        			NodeList nodelist = ((Element) llist.item(0)).getElementsByTagName("");
	        			if(nodelist != null && nodelist.getLength() > 0)
	        			{
	        				Element element = (Element) nodelist.item(0);
	        				String durl = element.getTextContent();
	        				if(!Utility.stringIsEmpty(durl) )
	        					result.put(entry.getValue(), durl);
	        			}
	        		}
	        	}
	        }
	        else
	        	throw new ParserException(10, "can not parse interface");
        }
    	// This also covers the interface path where no tag produced a URL.
    	if(result.size() == 0)
    		throw new ParserException(10, "can not find any vd info");
        return result;
    }
}
