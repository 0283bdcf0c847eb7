/*
 * Parses an XML reply into the episodes of one chosen site and ignores the episodes of every other
 * site. All the work happens in start tags. A site element records its siteid, and each episode
 * element that follows is kept only when that id equals the configured siteId. End tags are
 * ignored.
 */
package com.ixraren.epg.detail;

import com.ixraren.epg.HttpXmlFactoryBase;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VirDetailFactory extends HttpXmlFactoryBase<List<EpisodeObj>> {
	private String siteId;
	private String curSiteId;
	private List<EpisodeObj> episodeObjList;
	private EpisodeObj episodeObj;

	public VirDetailFactory(String siteId) {
		this.siteId = siteId;
		episodeObjList = null;
	}

	public VirDetailFactory() {

	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	@Override
	protected String createUri(List<String> args) {
		return null;
	}

	@Override
	protected List<EpisodeObj> createContent() {
		// The same list object is cleared and returned on each parse, so a list handed out by an
		// earlier parse is emptied by the next one.
		if (episodeObjList == null) {
			episodeObjList = new ArrayList<EpisodeObj>();
		} else {
			episodeObjList.clear();
		}
		return episodeObjList;
	}

	@Override
	protected void xmlStartElement(String localName, List<EpisodeObj> content,
			Attributes attributes) throws SAXException {
		if ("site".endsWith(localName)) {
			curSiteId = attributes.getValue("siteid");
		} else if ("episode".equals(localName)) {
			// siteId must be set by the constructor or by setSiteId before parsing, or this call
			// throws NullPointerException. Episodes that come before any site see a null curSiteId
			// and are skipped.
			if (siteId.equals(curSiteId)) {
				episodeObj = new EpisodeObj();
				episodeObj.setVid(attributes.getValue("vid"));
				episodeObj.setTitle(attributes.getValue("title"));
				episodeObj.setUrl(attributes.getValue("url"));
				episodeObj.setExtId(attributes.getValue("extid"));
				content.add(episodeObj);
				episodeObj = null;
			}
		}

	}

	@Override
	protected void xmlEndElement(String nodeName, String currentValue,
			List<EpisodeObj> content) throws SAXException {

	}
}
