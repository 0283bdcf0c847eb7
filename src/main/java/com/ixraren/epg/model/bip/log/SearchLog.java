/*
 * Builds a search-action request string from user and device values copied out of a
 * SearchLogFactory. generateLog fills the meta map here and the item map through the subclass's
 * generateItemData, then turns each map into a Map.Entry array. It passes both arrays to a DataLog
 * tagged DataLogSource.SearchAction and joins the PostResult's URL and params into the returned
 * string. Unlike the recommendation log, it also sends adr and radr, which the factory starts as
 * "".
 */
package com.ixraren.epg.model.bip.log;

import android.util.Log;

import com.ixraren.epg.model.bip.model.SearchLogFactory;
import com.ixraren.epg.model.logclient.DataLog;
import com.ixraren.epg.model.logclient.DataLogSource;
import com.ixraren.epg.model.logclient.PostResult;

import java.util.HashMap;
import java.util.Map;

public abstract class SearchLog {
    private static final String TAG = "Gank";
    private static final String PUID_STR = "puid";
    private static final String VIP_STR = "vip";
    private static final String UID_STR = "uid";
    private static final String USER_TYPE_STR = "ut";
    private static final String ADR_STR = "adr";
    private static final String RADR_STR = "radr";
    private static final String PLATFORM_STR = "plt";
    private static final String SOFTWAREVERSION_STR = "sv";
    private static final String DEVICETYPE_STR = "D6";
    private static final String CHANNEL_STR = "Y1";

    protected static final String EQUAL = "=";
    protected static final String DIVIDER = "&";

    /**
     * Public link to the source factory. The public fields below are copies taken in the
     * constructor, and generateMetaData reads those fields, so direct changes to them before
     * generateLog are reflected in the output.
     */
    public SearchLogFactory mSearchLogFactory;

    protected Map<String, String> mMetaMap = new HashMap<String, String>();
    protected Map<String, String> mItemMap = new HashMap<String, String>();

    public String puid;
    public int vip;
    public String uid;
    public int usertype;
    public String adr;
    public String radr;
    public String platform;
    public String softwareversion;
    public String devicetype;
    public String channel;

    /**
     * searchLogFactory must be non-null, and one of its generate methods should run first so the
     * copied values are filled in.
     */
    public SearchLog(SearchLogFactory searchLogFactory) {
        this.mSearchLogFactory = searchLogFactory;

        this.puid = searchLogFactory.puid;
        this.vip = searchLogFactory.vip;
        this.uid = searchLogFactory.uid;
        this.usertype = searchLogFactory.usertype;
        this.softwareversion = searchLogFactory.softwareversion;
        this.adr = searchLogFactory.adr;
        this.radr = searchLogFactory.radr;
        this.platform = searchLogFactory.platform;
        this.devicetype = searchLogFactory.devicetype;
        this.channel = searchLogFactory.channel;
    }

    /**
     * generateMetaData and generateItemData must run before the copies, because each array's
     * length is read from its map's size at that point.
     */
    public String generateLog() {
        generateMetaData();
        generateItemData();

        // An unchecked raw array is used because Java cannot create generic arrays; the entries
        // follow the unspecified HashMap iteration order.
        Map.Entry<String, String>[] mMetaData = new Map.Entry[mMetaMap.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : mMetaMap.entrySet()) {
            mMetaData[i] = entry;
            i++;
        }

        Map.Entry<String, String>[] mItemData = new Map.Entry[mItemMap.size()];
        i = 0;
        for (Map.Entry<String, String> entry : mItemMap.entrySet()) {
            mItemData[i] = entry;
            i++;
        }
        Log.i(TAG, "-------------->>>>>>>>>>>");
        DataLog mDataLog = new DataLog(DataLogSource.SearchAction);
        PostResult mPostResult = mDataLog.getPostResult(mMetaData, mItemData);
        StringBuffer query = new StringBuffer();
        Log.i(TAG, "--------------<<<<<<<<<<<");

        // The URL and params are joined with no separator added here.
        query.append(mPostResult.getUrl()).append(mPostResult.getParams());
        return query.toString();
    }

    public abstract void generateItemData();

    /**
     * Clears first so a second call starts empty. Null strings become "" and ints become decimal
     * text, so the map ends with ten distinct keys, including adr and radr.
     */
    public void generateMetaData() {
        mMetaMap.clear();

        mMetaMap.put(PUID_STR, null == puid ? "" : puid);

        mMetaMap.put(VIP_STR, vip + "");

        mMetaMap.put(UID_STR, null == uid ? "" : uid);

        mMetaMap.put(PUID_STR, null == puid ? "" : puid);

        mMetaMap.put(USER_TYPE_STR, usertype + "");

        mMetaMap.put(ADR_STR, null == adr ? "" : adr);

        mMetaMap.put(RADR_STR, null == radr ? "" : radr);

        mMetaMap.put(SOFTWAREVERSION_STR, null == softwareversion ? "" : softwareversion);

        mMetaMap.put(PLATFORM_STR, null == platform ? "" : platform);

        mMetaMap.put(DEVICETYPE_STR, null == devicetype ? "" : devicetype);

        mMetaMap.put(CHANNEL_STR, null == channel ? "" : channel);
    }
}
