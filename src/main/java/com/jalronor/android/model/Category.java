/*
 * Defines fixed category ids, mostly negative ones for built-in sections such as live lists,
 * favorites, settings, search and about. It also defines a simple name and value pair type for one
 * category.
 */
package com.jalronor.android.model;

public class Category {
    /**
     * Built-in ids are distinct and lie between -99 and -82; TOPICMARKET is the only positive
     * constant.
     */
    public static final int LIVECIBN = -82;
    public static final int ALLTOPIC = -89;              //所有话题
    public static final int LOCALAPP = -84;              //本地应用
    public static final int LIVELOCAL = -91;             //本地直播
    public static final int ALLVODPLAYLIST = -83;        //所有点播
    public static final int LIVEFAVORITES = -90;         //直播收藏
    public static final int LIVERECENT = -96;            //最近浏览直播
    public static final int LIVEUSERCUSTOM = -88;        //自定义直播
    public static final int LIVESETTINGS = -87;          //设置节目单
    public static final int WEBVIDEORECOMMEND = -97;
    public static final int MYFAV = -98;                 //我的收藏
    public static final int WEBVIDEORECENT = -99;        //最近浏览视频
    public static final int SETTINGS = -94;              //设置
    public static final int FAULTDIAGNOSIS = -95;
    public static final int SEARCH = -93;                //搜索
    public static final int ABOUT = -85;                 //关于
    public static final int SYSSETTINGS = -92;           //系统设置
    public static final int CUSTOMCHANNEL = -86;
    public static final int TOPICMARKET = 48;
    
    public String name;
    /**
     * Category id, for example one of the constants above.
     */
    public int value;
    
    public Category() {
        
    }

    public Category(String name, int value) {
        this.name = name;
        this.value = value;
    }
    
}
