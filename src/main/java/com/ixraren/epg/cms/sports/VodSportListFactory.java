/*
 * Builds a SportInfo from a SAX-style XML stream: xmlStartElement creates an object for each
 * opening tag and reads its attributes, while xmlEndElement stores element text into the current
 * object and files finished objects into lists. The handlers share state through the fields, so
 * page must open before any v or p, props before prop, and p before its items; the lists reach the
 * content only when vlist closes.
 */
package com.ixraren.epg.cms.sports;

import com.ixraren.epg.HttpXmlFactoryBase;
import com.ixraren.epg.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VodSportListFactory extends HttpXmlFactoryBase<SportInfo> {
	private static final String CIBN_EPG_HOST = "http://epg.service.example/";
	private SportBaseInfo baseInfo;
	private ArrayList<SportBaseInfo.PropInfo> propList;
	private ArrayList<SportBaseInfo> baseInfoList;
	private ArrayList<SportFiltersInfo> filtersList;
	private SportFiltersInfo filtersInfo;
	private ArrayList<SportFiltersInfo.SportFilterInfo> filterList;
	private SportFiltersInfo.SportFilterInfo filterInfo;
	/**
	 * Last tag name seen by either handler, used to spot a p that directly follows an item.
	 */
	private String preNodeName = "";
	/**
	 * While true, item tags are dropped; it is cleared when a p closes.
	 */
	private boolean ignoreItem = false;

	@Override
	protected void xmlStartElement(String nodeName, SportInfo content,
			Attributes attributes) throws SAXException {
		if ("v".equals(nodeName)) {
			baseInfo = new SportBaseInfo();
		} else if ("page".equals(nodeName)) {
			baseInfoList = new ArrayList<SportBaseInfo>();
			filtersList = new ArrayList<SportFiltersInfo>();
		} else if ("props".equals(nodeName)) {
			propList = new ArrayList<SportBaseInfo.PropInfo>();
		} else if ("prop".equals(nodeName)) {
			SportBaseInfo.PropInfo propinfo = new SportBaseInfo.PropInfo();
			propinfo.type_id = CommonUtils.parseInt(attributes.getValue("typeid"));
			propinfo.title = attributes.getValue("title");
			propList.add(propinfo);
		} else if ("p".equals(nodeName)) {
            // 这个p标签是接口错误，有可能是发生在错误的地方，跳过
            if ("item".equals(preNodeName) && "p".equals(nodeName)) {
                // The return leaves preNodeName as "item" and creates no group; items up to the
                // next closing p are skipped.
                ignoreItem = true;
                return;
            }

			filtersInfo = new SportFiltersInfo();
			filterList = new ArrayList<SportFiltersInfo.SportFilterInfo>();

			filtersInfo.id = CommonUtils.parseInt(attributes.getValue("id"));
			filtersInfo.title = attributes.getValue("title");
			filtersInfo.filterList = filterList;

		} else if ("item".equals(nodeName) && !ignoreItem) {
			filterInfo = new SportFiltersInfo.SportFilterInfo();
			filterInfo.id = CommonUtils.parseInt(attributes.getValue("id"));
			filterInfo.title = attributes.getValue("title");
			filterList.add(filterInfo);

			// The entry already lives in filterList, so this field is only a scratch reference.
			filterInfo = null;
		}

        preNodeName = nodeName;

	}

	@Override
	protected void xmlEndElement(String nodeName, String value,
			SportInfo content) throws SAXException {
		if ("count".equals(nodeName)) {
			content.ChannelCount = CommonUtils.parseInt(value);
		} else if ("page_count".equals(nodeName)) {
			content.PageCount = CommonUtils.parseInt(value);
		} else if ("vid".equals(nodeName)) {
			// These child tags rely on an open v element so that baseInfo is set.
			baseInfo.vid = CommonUtils.parseInt(value);
		} else if ("catalog".equals(nodeName)) {
			baseInfo.catalog = value;
		} else if ("vt".equals(nodeName)) {
			baseInfo.vt = CommonUtils.parseInt(value);
		} else if ("title".equals(nodeName)) {
			baseInfo.title = value;
		} else if ("imgurl".equals(nodeName)) {
			baseInfo.imgurl = value;
		} else if ("sloturl".equals(nodeName)) {
			baseInfo.sloturl = value;
		} else if ("vip".equals(nodeName)) {
			// Any nonzero number marks the item as VIP; "1" gives true, "0" gives false.
			baseInfo.isVip = CommonUtils.parseInt(value) != 0;
		} else if ("props".equals(nodeName)) {
			// Attaches the list built from the prop tags inside this props element.
			baseInfo.props = propList;
		} else if ("v".equals(nodeName)) {
			baseInfoList.add(baseInfo);
			baseInfo = null;
		} else if ("p".equals(nodeName)) {
            ignoreItem = false;
			// filtersInfo is null when no group opened since the last closing p, so nothing is
			// added twice.
			if (filtersInfo != null) {
				filtersList.add(filtersInfo);
			}
			filtersInfo = null;
		} else if ("vlist".equals(nodeName)) {
			content.baseInfoList = baseInfoList;
			content.propsInfoList = filtersList;
		}

        preNodeName = nodeName;
	}

	@Override
	protected SportInfo createContent() {
		return new SportInfo();
	}

	@Override
	protected String createUri(List<String> param) {
		return null;
	}
}
