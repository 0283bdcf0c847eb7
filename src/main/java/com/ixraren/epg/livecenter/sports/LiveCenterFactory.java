/*
 * Builds a SportsLiveCenterInfo from a streamed XML feed. Start-element callbacks create the day,
 * match, catalog and stream objects, and end-element callbacks fill them from element text and
 * file finished matches under their day. The end-of-document step then merges the first two days.
 * Parser state lives in fields shared between the callbacks, and flag records which container
 * opened most recently; it is not cleared on close, so an id or title after a catalog closes still
 * routes to that catalog until another container opens.
 */
package com.ixraren.epg.livecenter.sports;

import com.ixraren.epg.HttpXmlFactoryBase;
import com.ixraren.epg.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LiveCenterFactory extends HttpXmlFactoryBase<SportsLiveCenterInfo> {
    
    private ArrayList<SportsLiveCenterBaseInfo> livecenterBaseInfos;
    
    private List<SportsLiveCenterItemInfo> itemInfoList; 
    
    private SportsLiveCenterBaseInfo livecenterBaseInfo;
    
    private SportsLiveCenterItemInfo itemInfo;
    private SportsLiveCenterCategoryInfo category;
    private SportsLiveCenterStreamInfo stream;
    
    /**
     * Set once the first title opens inside an active section and never cleared, so each later
     * section's first title also lands on its item.
     */
    private boolean isSetuped;
    private String flag = ""; 
    
    @Override
    protected void xmlStartElement(String name, SportsLiveCenterInfo content, Attributes attributes) throws SAXException {
        
        if ("collection".equals(name)) {
            livecenterBaseInfos = new ArrayList<SportsLiveCenterBaseInfo>();
            flag = "collection";
            
        } else if ("sections".equals(name)) {
            livecenterBaseInfo = new SportsLiveCenterBaseInfo();
            livecenterBaseInfo.date = attributes.getValue("day");
            itemInfoList = new ArrayList<SportsLiveCenterItemInfo>();
        } else if ("section".equals(name)) {
            itemInfo = new SportsLiveCenterItemInfo();
            // Marks the item as open, so the first id ending inside it is taken as the match id
            // rather than a catalog or stream id.
            itemInfo.isSetup = true;
            flag = "section";
        } else if ("catalog".equals(name)) {
            category = new SportsLiveCenterCategoryInfo();
            flag = "catalog";
        } else if ("stream".equals(name)) {
            stream = new SportsLiveCenterStreamInfo();
            flag = "stream";
        } else if ("title".equals(name)) {
            if (!isSetuped) {
                if (itemInfo != null && itemInfo.isSetup) {
                    isSetuped = true;
                }
            }
            
        } else if ("prop".equals(name)) {
            String turn = attributes.getValue("props_title");
            String prop_id = attributes.getValue("props_typeid");
            // Only props with type id 4 supply the item's turn text; other props are ignored.
            if ("4".equals(prop_id)) {
                itemInfo.turn = turn;
            }
        }
        
    }
    
    @Override
    protected void xmlEndElement(String name, String text, SportsLiveCenterInfo content) throws SAXException {
        
        if ("id".equals(name)) {
            
            if (flag.equals("collection")) {
                content.id = CommonUtils.parseInt(text);
            } else {
                // The item claims only the first id it sees; later ids fall through to whichever
                // of catalog or stream flag names.
                if (itemInfo.isSetup && itemInfo.id == null) {
                    itemInfo.id = text;
                } else if (flag.equals("catalog")) {
                    category.id = CommonUtils.parseInt(text);
                } else if (flag.equals("stream")) {
                    stream.id = CommonUtils.parseInt(text);
                }
            }
        } else if ("title".equals(name)) {
            
            if (flag.equals("collection")) {
                content.title = text;
            } else {
                if (isSetuped && itemInfo.title == null) {
                    itemInfo.title = text;
                } else if (flag.equals("catalog")) {
                    category.title = text;
                } else if (flag.equals("stream")) {
                    stream.title = text;
                }
            }
            
        } else if ("start_time".equals(name)) {
            itemInfo.startTime = text;
        } else if ("end_time".equals(name)) {
            itemInfo.endTime = text;
        } else if ("channel_id".equals(name)) {
            if (flag.equals("stream")) {
                stream.channelId = text;
            }
        } else if ("ispay".equals(name)) {
            stream.isPay = CommonUtils.parseInt(text) != 0;
        }
        
        else if ("section".equals(name)) {
            
            // These are the most recently created catalog and stream, so a section without its own
            // keeps the previous section's objects.
            itemInfo.categoryInfo = this.category;
            itemInfo.streamInfo = this.stream; 
            
            long endTime = CommonUtils.tryParseLong(itemInfo.endTime, "yyyy-MM-dd HH:mm:ss");
            long current = CommonUtils.getCurrentTime();
            
            // Only matches not yet finished at parse time are kept.
            if (current < endTime) {
                itemInfoList.add(itemInfo);
            }
            
            itemInfo.isSetup = false;
            itemInfo = null;
            
        } else if ("sections".equals(name)) {
            //添加空数据
            if (itemInfoList.size() == 0) {
                itemInfo = new SportsLiveCenterItemInfo();
                itemInfo.title = "empty";
                itemInfoList.add(itemInfo);
            }
            
            itemInfo = null;
            livecenterBaseInfo.mDatas = itemInfoList;
            livecenterBaseInfos.add(livecenterBaseInfo);
            
        } else if ("collection".equals(name)) {
            content.baseInfos = livecenterBaseInfos;
            livecenterBaseInfo = null;
        } else if ("homeTeamid".equals(name)) {
            itemInfo.homeTeamid = text;
        } else if ("guestTeamid".equals(name)) {
            itemInfo.guestTeamid = text;
        } else if ("homeTeamTitle".equals(name)) {
            itemInfo.homeTeamTitle = text;
        } else if ("guestTeamTitle".equals(name)) {
            itemInfo.guestTeamTitle = text;
        }
        
    }

    @Override
    protected void XmlEndDocument() {
        super.XmlEndDocument();
        
        //获取昨天数据和今天数据,未结束的比赛放到今天数据当中去
        SportsLiveCenterBaseInfo yesterdayInfo = livecenterBaseInfos.get(0);
        SportsLiveCenterBaseInfo todayInfo = livecenterBaseInfos.get(1);
        
        // The day attribute is joined with 235959 and read as yyyyMMddHHmmss, giving that day's
        // last second.
        long yesterday = CommonUtils.tryParseLong(yesterdayInfo.date + "235959", "yyyyMMddHHmmss");
        
        List<SportsLiveCenterItemInfo> yesterdayItemInfos = yesterdayInfo.mDatas;
        List<SportsLiveCenterItemInfo> todayItemInfos = todayInfo.mDatas;
        
        List<SportsLiveCenterItemInfo> tempItemInfos = new ArrayList<SportsLiveCenterItemInfo>();
        
        for (SportsLiveCenterItemInfo itemInfo : yesterdayItemInfos) {
            long startTime = CommonUtils.tryParseLong(itemInfo.startTime, "yyyy-MM-dd HH:mm:ss");
            long endTime = CommonUtils.tryParseLong(itemInfo.endTime, "yyyy-MM-dd HH:mm:ss");
            long current = CommonUtils.getCurrentTime();
            
            // Picks matches that run across midnight and are still live: a match from 23:00
            // yesterday to 01:00 today, parsed before 01:00, moves to today.
            if (startTime < yesterday && endTime > yesterday && current < endTime) {
                itemInfo.isYesterday = true;
                tempItemInfos.add(itemInfo);
            }
        }
        
        // Carried matches go to the front of today's list in their original order. Yesterday is
        // then removed, so today becomes the first day.
        todayItemInfos.addAll(0, tempItemInfos);
        livecenterBaseInfos.remove(0);
        
    }
    
    
    
    @Override
    protected SportsLiveCenterInfo createContent() {
        return new SportsLiveCenterInfo();
    }

    @Override
    protected String createUri(List<String> params) {
        // Returns null; no request address is built here.
        return null;
    }

}
