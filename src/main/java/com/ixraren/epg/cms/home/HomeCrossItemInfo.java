/*
 * Plain data holder for one cross-navigation entry, with public fields that
 * HomeCrossNavigationFactory assigns directly from JSON. content_type holds the integer read from
 * the server's "type" key, and the constants below give names to its values.
 */
package com.ixraren.epg.cms.home;

import android.util.Log;

public class HomeCrossItemInfo {
    /**
     * The constants run from 0 to 15 with no gaps.
     */
    public static final int HOME_CROSS_CONTENT_TYPE_UNKOWN = 0; // 未知
    public static final int HOME_CROSS_CONTENT_TYPE_VIDEO = 1; // 视频
    public static final int HOME_CROSS_CONTENT_TYPE_SPACIAL = 2; // 专题
    public static final int HOME_CROSS_CONTENT_TYPE_LIST = 3; // 列表
    public static final int HOME_CROSS_CONTENT_TYPE_SUNING = 4; // 苏宁
    public static final int HOME_CROSS_CONTENT_TYPE_APP = 5; // 应用
    public static final int HOME_CROSS_CONTENT_TYPE_SIGNAL = 6; // 信号类
    public static final int HOME_CROSS_CONTENT_TYPE_SPORTS = 7; // 体育
    public static final int HOME_CROSS_CONTENT_TYPE_LIVE = 8; // 直播
    public static final int HOME_CROSS_CONTENT_TYPE_SHORT = 9; // 短视频
    public static final int HOME_CROSS_CONTENT_TYPE_LIGABBVA = 10; // 六大
    public static final int HOME_CROSS_CONTENT_TYPE_SNOOKER = 11;//斯诺克
    public static final int HOME_CROSS_CONTENT_TYPE_MORE = 12;//更多
    public static final int HOME_CROSS_CONTENT_TYPE_LIVEHALL = 13;//直播大厅
    public static final int HOME_CROSS_CONTENT_TYPE_NEWLOOPER = 14;//新轮播图
    public static final int HOME_CROSS_CONTENT_TYPE_LFC = 15;

    public int id;// id
    public String title;// 标题
    public String sub_title;//小标题
    public String iconUri;// 图片
    public String selectedIconUri;// 选中图片
    public String bg_picture;
    public int content_type;// 频道类型
    /**
     * The content id is held as a String and is read with nextString by the parser.
     */
    public String content_id;// 内容id
    public String packageName;
    /**
     * Filled from the JSON key "surl".
     */
    public String safe_url;
    public String url;
    public String jump_url;
    /**
     * The parser never fills this field; it is set only through setIconBlod.
     */
    public String icon_blod;
    public String icon_small;
    public String getPackageName() {
		return packageName;
	}

    public String getTitle() {
        return title;
    }

    /**
     * Returns the raw content_type, to be compared against the HOME_CROSS_CONTENT_TYPE constants.
     */
    public int getType() {
        return content_type;
    }

    public String getSafeUrl() {
        return safe_url;
    }

    public void setContentId(String content_id) {
        this.content_id = content_id;
    }

    public String getContentId() {
        return content_id;
    }

    public void setIconBlod(String icon_blod) {
        this.icon_blod = icon_blod;
    }

    public String getIconUrl() {
        return iconUri;
    }

    /**
     * Returns the selected-state icon, which is parsed from the "icon_selc" key.
     */
    public String getIconSelcUrl() {
        return selectedIconUri;
    }

    public int getId() {
        return id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Writes the main fields to the debug log. The returned string is Object's default and
        // contains none of these fields.
        Log.d("HomeCrossItemInfo",
                " id=" + id + " title=" + title + " iconUri=" + iconUri + " selectedIconUri="
                        + selectedIconUri + " packageName=" + packageName + " content_id="
                        + content_id + " type=" + content_type + " url=" + url);
        return super.toString();
    }

}
