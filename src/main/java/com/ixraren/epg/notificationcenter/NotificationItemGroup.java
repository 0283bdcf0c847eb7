/*
 * Holds a type name and its notification count, stored as text.
 */
package com.ixraren.epg.notificationcenter;

public class NotificationItemGroup {

    // 大类型 groupName
    public String name;

    // 大类型对应的通知数目
    public String count;

}
