/*
 * Parses one video's details from XML straight into a single ListChannelInfo: each recognized end
 * tag writes its text to a field, and other tags are ignored. There are no nested records, so the
 * start callback does nothing.
 */
package com.ixraren.epg.epg.list;

import com.ixraren.epg.HttpXmlFactoryBase;
import com.ixraren.epg.utils.CommonUtils;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VodListDetailFactory extends HttpXmlFactoryBase<ListChannelInfo> {
    private ListChannelInfo mChannelInfo;
    @Override
    protected void xmlStartElement(String qName, ListChannelInfo content,
            Attributes atts) throws SAXException {
    }

    @Override
    protected void xmlEndElement(String qName, String text,
            ListChannelInfo content) throws SAXException {
        if("vid".equals(qName)){
            content.vid = CommonUtils.parseInt(text);
        }else if("title".equals(qName)){
            content.title = text;
        }else if("type".equals(qName)){
            content.type = CommonUtils.parseInt(text);
        }else if("imgurl".equals(qName)){
            content.imgurl = text;
        }else if("director".equals(qName)){
        	// Text longer than 22 characters is cut to its first 23.
        	content.directors = text.length()>22 ? text.substring(0,23) : text;
        }else if("act".equals(qName)){
        	String actStr = text;
        	// Truncation runs before the comma replacement, so "A,B" becomes "A  B" after the cut.
        	content.actors = actStr.length()>22 ? actStr.substring(0,23) : actStr;
        	content.actors = content.actors.replaceAll(",", "  ");
        }else if("year".equals(qName)){
        	content.year = text;
        }else if("area".equals(qName)){
        	content.area = text;
        }else if("content".equals(qName)){
        	// Eight leading spaces indent the first line of the description.
        	content.introduce = "        "+text;
        }else if("total_state".equals(qName)) {
    	        content.totalState = text;
    	    }else if("vsValue".equals(qName)) {
    	        content.vsValue = CommonUtils.parseInt(text, 0);
    	    }else if("vsTitle".equals(qName)) {
    	        content.vsTitle = text;
    	    }
    }

    @Override
    protected ListChannelInfo createContent() {
        // The new object is both returned and kept in mChannelInfo; the end callback writes to the
        // content argument it receives.
        mChannelInfo = new ListChannelInfo();
        return mChannelInfo;
    }

    @Override
    protected String createUri(List<String> extras) {
        return null;
    }
    

}
