/*
 * Builds a list of channel types from XML through SAX callbacks: a type start tag creates a fresh
 * ChannelTypeInfo, the tid and name end tags fill it, and the type end tag appends it. The list
 * lives in a field, and createContent returns that same instance, so a second parse on the same
 * factory appends after the earlier results.
 */
package com.ixraren.epg.epg.list;

import com.ixraren.epg.HttpXmlFactoryBase;
import com.ixraren.epg.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ChannelTypeFactory extends HttpXmlFactoryBase<ArrayList<ChannelTypeInfo>> {

	private ArrayList<ChannelTypeInfo> mTypeInfos = new ArrayList<ChannelTypeInfo>();
	private ChannelTypeInfo mChannelType = null;
	
	@Override
	protected void xmlStartElement(String qName,
			ArrayList<ChannelTypeInfo> content, Attributes atts) throws SAXException {
		if(qName.equals("type")){
			mChannelType = new ChannelTypeInfo();
		}
	}
	@Override
	protected void xmlEndElement(String qName, String text,
			ArrayList<ChannelTypeInfo> content) throws SAXException {
		// tid and name must sit inside a type element, because they write to the object created at
		// that element's start.
		if(qName.equals("tid")){
			mChannelType.type = CommonUtils.parseInt(text);
		}else if(qName.equals("name")){
			mChannelType.typeName = text;
		}else if(qName.equals("type")){
			mTypeInfos.add(mChannelType);
		}
	}
	@Override
	protected ArrayList<ChannelTypeInfo> createContent() {
		return mTypeInfos;
	}
	@Override
	protected String createUri(List<String> args) {
		return null;
	}
	
}
