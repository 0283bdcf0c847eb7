/*
 * Reads the XML file named by fileName into a ConfigInfo whose internal flag comes from the text
 * of an internal element. createContent creates the object and keeps it in a field, and
 * xmlEndElement writes into it.
 */
package com.ixraren.epg.config;

import com.ixraren.epg.LocalXmlFactoryBase;
import com.ixraren.epg.utils.CommonUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ConfigXmlFactory extends LocalXmlFactoryBase<ConfigInfo> {

	private ConfigInfo configInfo;
	private String fileName;
	
	public ConfigXmlFactory(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * getFileName returns null until setFileName is called.
	 */
	public ConfigXmlFactory(){
		
	}
	
	@Override
	protected void xmlStartElement(String nodeName, ConfigInfo content,
			Attributes attributes) throws SAXException {
		
	}

	@Override
	protected void xmlEndElement(String nodeName,
			String value, ConfigInfo content) throws SAXException {
		// Writes to the field set by createContent, not to the content argument, so createContent
		// must run first or this throws; false is passed to CommonUtils.parseBoolean as the
		// default.
		if("internal".equals(nodeName)){
			configInfo.internal = CommonUtils.parseBoolean(value, false);
		}
	}

	
	@Override
	protected ConfigInfo createContent() {
		configInfo = new ConfigInfo();
		return configInfo;
	}

	@Override
	protected String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
}
