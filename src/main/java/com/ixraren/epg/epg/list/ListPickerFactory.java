/*
 * Turns XML into a list of ListPickerInfo, one per tag element, taking each name from the name
 * element nested inside it. The constructor passes a file name to the base class, and
 * createContent returns a new list on every call.
 */
package com.ixraren.epg.epg.list;

import com.ixraren.epg.HttpXmlFactoryBase;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ListPickerFactory extends HttpXmlFactoryBase<ArrayList<ListPickerInfo>> {
    
    /**
     * Set at each tag start and cleared once the tag is added, so name elements are expected
     * inside a tag.
     */
    private ListPickerInfo mCurrentInfo;

    public ListPickerFactory(String fileName) {
        super(fileName);
    }

    @Override
    protected void xmlStartElement(String nodeName, ArrayList<ListPickerInfo> content, Attributes attributes)
            throws SAXException {
        if ("tag".equals(nodeName)) {
            mCurrentInfo = new ListPickerInfo();
        }
    }

    @Override
    protected void xmlEndElement(String nodeName, String value, ArrayList<ListPickerInfo> content)
            throws SAXException {
        if ("name".equals(nodeName)) {
            mCurrentInfo.name = value;
        } else if ("tag".equals(nodeName)) {
            content.add(mCurrentInfo);
            mCurrentInfo = null;
        }
    }

    @Override
    protected ArrayList<ListPickerInfo> createContent() {
        return new ArrayList<ListPickerInfo>();
    }

    @Override
    protected String createUri(List<String> extras) {
        return null;
    }

}
