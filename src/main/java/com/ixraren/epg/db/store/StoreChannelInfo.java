/*
 * Extends VodChannelInfo with the row id and ctime that VodStoreFactory keeps.
 */
package com.ixraren.epg.db.store;

import com.ixraren.epg.epg.list.VodChannelInfo;

public class StoreChannelInfo extends VodChannelInfo {
    public int id;
    public long ctime;
}
