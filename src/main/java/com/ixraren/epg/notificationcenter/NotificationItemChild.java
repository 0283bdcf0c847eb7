/*
 * Data holder for one stored notification, one field per table column except _id.
 */
package com.ixraren.epg.notificationcenter;

public class NotificationItemChild {

    public int resId;
    // 标题。删除通知时，根据标题删除。
    public String title;
    // 通知里的时间
    public String time;
    // 时间
    public String hour;
    // 大类型
    public String type;
    // 小类型
    public String noti_categroy;

    public String info;

    public long currentTime;
}
