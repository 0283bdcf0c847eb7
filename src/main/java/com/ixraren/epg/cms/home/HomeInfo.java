/*
 * Holds one entry's ids, integer type codes, display strings and a category list, along with the
 * constant tables those codes come from. calcItemType derives an item type from layout_type and
 * whether icon is set. The nested ContentType enum and the two static converters translate between
 * content_type integers, enum values and upper-case names. HomeLiveInfo and HomeLocalAppInfo
 * extend it with extra fields, and the JSON factories in this package create such objects and fill
 * them field by field.
 */
package com.ixraren.epg.cms.home;

import android.text.TextUtils;

import com.ixraren.epg.epg.list.ListCataInfo;

import java.util.ArrayList;

public class HomeInfo {

    /**
     * Layout codes checked by calcItemType; only BIG and MIDDLE give a nonzero item type there.
     */
    public static final int HOME_LAYOUT_TYPE_UNKOWN = 0;
    public static final int HOME_LAYOUT_TYPE_BIG = 1;
    public static final int HOME_LAYOUT_TYPE_MIDDLE = 2;
    public static final int HOME_LAYOUT_TYPE_SMALL = 3;
    public static final int HOME_LAYOUT_TYPE_VIDEO = 4;

    /**
     * Item codes; calcItemType can yield only NORMAL, MIDDLE, BIG_HOR, BIG_ICON or 0, and
     * HomeLiveFactory sets LIVE on every live entry.
     */
    public static final int HOME_ITEM_TYPE_UNKOWN = 0;
    public static final int HOME_ITEM_TYPE_NORMAL = 1;
    public static final int HOME_ITEM_TYPE_VIDEO = 2;
    public static final int HOME_ITEM_TYPE_BACKIMG = 3;
    public static final int HOME_ITEM_TYPE_LIVE = 4;
    public static final int HOME_ITEM_TYPE_SMALL_VER = 5;
    public static final int HOME_ITEM_TYPE_SMALL_HOR = 6;
    public static final int HOME_ITEM_TYPE_MIDDLE = 7;
    public static final int HOME_ITEM_TYPE_BIG_HOR = 8;
    public static final int HOME_ITEM_TYPE_BIG_ICON = 9;
    public static final int HOME_ITEM_TYPE_LOCALAPP = 10;
    public static final int HOME_ITEM_TYPE_TVMARKET = 11;
    public static final int HOME_ITEM_TYPE_WEATHER = 12;
    public static final int HOME_ITEM_TYPE_MORE = 13;
    public static final int HOME_ITEM_TYPE_LOGIN = 14;
    public static final int HOME_ITEM_TYPE_USERCENTER = 15;
    public static final int HOME_ITEM_TYPE_SETTINGS = 16;
    public static final int HOME_CONTENT_TYPE_UNKOWN = 0;
    public static final int HOME_CONTENT_TYPE_VIDEO = 1;
    public static final int HOME_CONTENT_TYPE_SPECIAL = 2;
    public static final int HOME_CONTENT_TYPE_SPORT = 3;
    public static final int HOME_CONTENT_TYPE_CAROUSEL = 4;

    /**
     * Content codes from 50 up stay clear of the 1 to 4 range above; HomeLiveFactory assigns LIVE
     * to every entry it reads.
     */
    public static final int HOME_CONTENT_TYPE_LOCALAPP = 50;
    public static final int HOME_CONTENT_TYPE_HUASHU = 51;
    public static final int HOME_CONTENT_TYPE_LIVE = 52;
    public static final int HOME_CONTENT_TYPE_HISTORY = 53;

    public static final int HOME_CONTENT_TYPE_NORMAL = 99;//"普通类型，通用"


    /**
     * Catalog codes are offsets from 1000, so VIDEO is 1001, SPECIAL 1002 and SPORT 1003, clear of
     * every HOME_CONTENT_TYPE value.
     */
    public static final int CONTENT_TYPE_CATALOG_BASE = 1000;//"普通类型"
    public static final int CONTENT_TYPE_CATALOG_VIDEO = CONTENT_TYPE_CATALOG_BASE + 1;//"热门视频"
    public static final int CONTENT_TYPE_CATALOG_SPECIAL = CONTENT_TYPE_CATALOG_BASE + 2;//"热门专题"
    public static final int CONTENT_TYPE_CATALOG_SPORT = CONTENT_TYPE_CATALOG_BASE + 3;

    public int id;
    public int item_type;
    public int layout_type;
    public int content_type;
    public int content_id;
    public int relation_id;

    public String bg;
    public String title;
    public String subtitle;
    public String icon;

    public String top_img;//空表示没有,否则表示有
    public ArrayList<ListCataInfo> cateList;

    //item_type转换
    public int calcItemType() {
        // Starts at 0, the same value as HOME_ITEM_TYPE_UNKOWN, which is what SMALL, VIDEO or any
        // other layout returns. For BIG, a non-empty icon gives 9 (BIG_ICON) and a null or empty
        // icon gives 8 (BIG_HOR); for MIDDLE the pair is 1 (NORMAL) and 7 (MIDDLE).
        int type = 0;
        if (layout_type == HomeInfo.HOME_LAYOUT_TYPE_BIG) {
            if (!TextUtils.isEmpty(icon)) {
                type = HomeInfo.HOME_ITEM_TYPE_BIG_ICON;
            } else {
                type = HomeInfo.HOME_ITEM_TYPE_BIG_HOR;
            }
        } else if (layout_type == HomeInfo.HOME_LAYOUT_TYPE_MIDDLE) {
            if (!TextUtils.isEmpty(icon)) {
                type = HomeInfo.HOME_ITEM_TYPE_NORMAL;
            } else {
                type = HomeInfo.HOME_ITEM_TYPE_MIDDLE;
            }
        }
        return type;
    }

    public enum ContentType {
        HOMEVIDEO, SPCIAL, CATEGORY, LOCAL, PLAYER,FEEDBACK,FIFA2014, UNKNOW;
        /**
         * Only content_type 1, 2 and 6 are mapped; every other value, 0 included, falls back to
         * HOMEVIDEO rather than UNKNOW, so CATEGORY, LOCAL, PLAYER and FEEDBACK never come from
         * here.
         */
        public static ContentType createType(int content_type){
            ContentType type = ContentType.HOMEVIDEO;
            switch(content_type){
                case HomeInfo.HOME_CONTENT_TYPE_VIDEO:
                    type = ContentType.HOMEVIDEO;
                    break;
                case HomeInfo.HOME_CONTENT_TYPE_SPECIAL:
                    type = ContentType.SPCIAL;
                    break;
                case 6:
                    type = ContentType.FIFA2014;
                    break;
            }
            return type;
        }
    }

    /**
     * Matches case-insensitively, so "player" gives PLAYER; null, unmatched text and the names
     * LOCAL and FIFA2014 all give UNKNOW.
     */
    public static ContentType converStr(String conner){
        if ("HOMEVIDEO".equalsIgnoreCase(conner)) {
            return ContentType.HOMEVIDEO;
        } else if("SPCIAL".equalsIgnoreCase(conner)){
            return ContentType.SPCIAL;
        } else if("PLAYER".equalsIgnoreCase(conner)){
            return ContentType.PLAYER;
        }else if("FEEDBACK".equalsIgnoreCase(conner)){
            return ContentType.FEEDBACK;
        }else if("CATEGORY".equalsIgnoreCase(conner)){
            return ContentType.CATEGORY;
        }else if("UNKNOW".equalsIgnoreCase(conner)){
            return ContentType.UNKNOW;
        }else{
            return ContentType.UNKNOW;
        }
    }
    /**
     * Reverses converStr for the five names it knows; LOCAL, FIFA2014 and null all come back as
     * "UNKNOW", so those two values do not survive a round trip.
     */
    public static String converContenType(ContentType conner){
        if(conner == ContentType.HOMEVIDEO){
            return "HOMEVIDEO";
        }else if(conner == ContentType.SPCIAL){
            return "SPCIAL";
        }else if(conner == ContentType.PLAYER){
            return "PLAYER";
        }else if(conner == ContentType.FEEDBACK){
            return "FEEDBACK";
        }else if(conner == ContentType.CATEGORY){
            return "CATEGORY";
        }else if(conner == ContentType.UNKNOW){
            return "UNKNOW";
        }else{
            return "UNKNOW";
        }
    }
}
