/*
 * Parses a similar-videos XML reply into a VodSimilarListObj of VodChannelInfo entries. An items
 * start tag opens the list, and each item start tag creates a fresh entry. The end tags of id,
 * title, type, coverPic, actors and directors fill the current entry. The end of item adds that
 * entry, and the end of items hands the list to the result.
 */
package com.ixraren.epg.detail;

import com.ixraren.epg.HttpXmlFactoryBase;
import com.ixraren.epg.epg.list.VodChannelInfo;
import com.ixraren.epg.utils.CommonUtils;
import com.ixraren.epg.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VodSimilarFacotry extends HttpXmlFactoryBase<VodSimilarListObj> {
    private ArrayList<VodChannelInfo> list;
    private VodChannelInfo vInfo;

    @Override
    protected String createUri(List<String> args) {
        return null;
    }

    @Override
    protected VodSimilarListObj createContent() {
        return new VodSimilarListObj();
    }

    @Override
    protected void xmlStartElement(String localName, VodSimilarListObj content, Attributes attributes) throws SAXException {
        if ("items".equals(localName)) {
            list = new ArrayList<VodChannelInfo>();
        } else if ("item".equals(localName)) {
            vInfo = new VodChannelInfo();
        }

    }

    @Override
    protected void xmlEndElement(String localName, String currentValue, VodSimilarListObj content) throws SAXException {
        if ("id".equals(localName)) {
            // Field tags write to the entry started most recently, so they only make sense inside
            // an item element.
            vInfo.vid = CommonUtils.parseInt(currentValue);
        } else if ("title".equals(localName)) {
            vInfo.title = currentValue;
        } else if ("type".equals(localName)) {
            vInfo.type = CommonUtils.parseInt(currentValue);
        } else if ("coverPic".equals(localName)) {
            // The cover path is appended to UriUtils.Img24Url to form the full image address.
            vInfo.imgurl = UriUtils.Img24Url + currentValue;
        } else if ("actors".equals(localName)) {
            // Removes each run of digits followed by a comma, so "12,Ann,34,Bo" becomes "Ann,Bo".
            // The directors line does the same.
            vInfo.actors = currentValue.replaceAll("[0-9]+,", "");
        } else if ("directors".equals(localName)) {
            vInfo.directors = currentValue.replaceAll("[0-9]+,", "");
        } else if ("item".equals(localName)) {
            list.add(vInfo);
        } else if ("items".equals(localName)) {
            content.setList(list);
        }

    }

}
