/*
 * Parses tag dimensions from XML: each info element carries a dimension attribute of catalog, area
 * or year, and its text is split on | into the matching ListTagInfo array. The start tag sets a
 * flag and the end tag consumes and clears it, so info elements must not nest. getAssertFileName
 * yields list_tag_1.xml from mType's fixed value.
 */
package com.ixraren.epg.epg.list;

import com.ixraren.epg.HttpXmlFactoryBase;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ListTagFactory extends HttpXmlFactoryBase<ListTagInfo> {
	private ListTagInfo mTagInfo;
	private String mType = "1";
	private boolean isCata = false;
	private boolean isArea = false;
	private boolean isYear = false;
	public ListTagFactory(){
		
	}
	public ListTagFactory(String urlStr) {
		super(urlStr);
	}
	@Override
	protected void xmlStartElement(String qName, ListTagInfo content,
			Attributes atts) throws SAXException {
		if("info".equals(qName)){
			String dimension = atts.getValue("dimension");
			// Any other dimension sets no flag, so that element's text is ignored at its end tag.
			if("catalog".equals(dimension)){
				isCata = true;
			}else if("area".equals(dimension)){
				isArea = true;
			}else if("year".equals(dimension)){
				isYear = true;
			}
		}
	}

	@Override
	protected void xmlEndElement(String qName, String text, ListTagInfo content)
			throws SAXException {
		if("info".equals(qName)){
			if(isCata){
				// The pipe is escaped because split takes a regex; "A|B|C" gives three entries,
				// and trailing empty pieces are dropped.
				content.mCatas = text.split("\\|");
				isCata = false;
			}else if(isArea){
				content.mAreas = text.split("\\|");
				isArea = false;
			}else if(isYear){
				content.mYear = text.split("\\|");
				isYear = false;
			}
		}
	}

	@Override
	protected ListTagInfo createContent() {
		mTagInfo = new ListTagInfo();
		return mTagInfo;
	}

	@Override
	protected String createUri(List<String> extras) {
		return null;
	}
	
	@Override
	public String getAssertFileName() {
		return String.format("list_tag_%s.xml", mType);
	}
}
