/*
 * SAX parser for a video list in XML: a data start tag creates the Channels list, each item start
 * tag creates a VodChannelInfo, child end tags fill its fields, and the item end tag appends it.
 * The count tag sets the total and logs it beside the number of items parsed so far. Items must
 * appear inside data, since the append writes to the list that data created.
 */
package com.ixraren.epg.epg.list;

import com.ixraren.epg.HttpXmlFactoryBase;
import com.ixraren.epg.utils.CommonUtils;
import com.ixraren.epg.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SafeVodListFactory extends HttpXmlFactoryBase<VodListInfo> {

    private static final String COVERPRE = "sp160";
    /**
     * Public mutable static, shared by every instance and readable from other classes.
     */
    public static int sRequestNum = 36;// 请求数量
    private VodChannelInfo mCurrentInfo;
    
    @Override
    protected void xmlStartElement(String nodeName, VodListInfo content, Attributes attributes)
            throws SAXException {
        if ("data".equals(nodeName)) {
            // An existing list is kept, so a second data element adds to the same list.
            if (content.Channels == null) {
                content.Channels =new ArrayList<VodChannelInfo>();
            }
        } else if ("item".equals(nodeName)) {
            mCurrentInfo = new VodChannelInfo();
        }
    }

    @Override
    protected void xmlEndElement(String nodeName, String value, VodListInfo content)
            throws SAXException {
        if ("director".equals(nodeName)) {
            // Keeps at most 23 characters: a 30-character value is cut to its first 23, and one of
            // 22 or fewer is kept whole.
            String dire = value.length() > 22 ? value.substring(0,23) : value;
            mCurrentInfo.directors = dire;
        } else if("img".equals(nodeName)) {
            mCurrentInfo.imgurl = value;
            // The large cover comes from rewriting every sp160 in the URL to sp423, so a_sp160.jpg
            // becomes a_sp423.jpg.
            mCurrentInfo.bigImg = value.replace(COVERPRE, "sp423");
        } else if("type".equals(nodeName)) {
            mCurrentInfo.type = CommonUtils.parseInt(value);
        } else if("title".equals(nodeName)) {
            mCurrentInfo.title = value;
        } else if("total_state".equals(nodeName)) {
            mCurrentInfo.totalState = value;
        } else if("vsValue".equals(nodeName)) {
            mCurrentInfo.vsValue = CommonUtils.parseInt(value, 0);
        } else if("epg_id".equals(nodeName)) {
            mCurrentInfo.vid = CommonUtils.parseInt(value);
        } else if ("mark".equals(nodeName)) {
            mCurrentInfo.mark = value;
        } else if ("vsTitle".equals(nodeName)) {
            mCurrentInfo.vsTitle = value;
        } else if ("vip".equals(nodeName)) {
            // Any nonzero parsed value marks the entry as VIP.
            mCurrentInfo.isVip = CommonUtils.parseInt(value) != 0;
        } else if ("year".equals(nodeName)) {
            mCurrentInfo.year = value;
        } else if ("act".equals(nodeName)) {
            String actlist = value.length() >22 ? value.substring(0,23) : value;
            // The value is cut to 23 characters first, then each comma becomes two spaces, so
            // "A,B" shows as "A  B" and the result can be longer than 23 characters.
            mCurrentInfo.actors = actlist.replaceAll(",", "  ");
        } else if ("area".equals(nodeName)) {
            mCurrentInfo.area = value;
        } else if ("item".equals(nodeName)) {
            content.Channels.add(mCurrentInfo);
            // Cleared so the next item starts from a fresh object.
            mCurrentInfo = null;
        } else if ("count".equals(nodeName)) {
            content.ChannelCount = CommonUtils.parseInt(value);
            if (content.Channels != null) {
                LogUtils.e("SafeVodListFactory", " count for safe url=" + value + " item size="+content.Channels.size());
            }

        }
    }

    @Override
    protected VodListInfo createContent() {
        return new VodListInfo();
    }

    @Override
    protected String createUri(List<String> extras) {
        return null;
    }
}
