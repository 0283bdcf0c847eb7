/*
 * Builds a recommendation-action request string from user and device values copied out of a
 * RecommendLogFactory. generateLog fills the meta map here and the item map through the subclass's
 * generateItemData. It copies each map into a Map.Entry array and passes both arrays to a DataLog
 * tagged DataLogSource.RecommendAction. The URL and params of the returned PostResult are joined
 * into the result.
 */
package com.ixraren.epg.model.bip.log;

import android.util.Log;

import com.ixraren.epg.model.bip.model.RecommendLogFactory;
import com.ixraren.epg.model.logclient.DataLog;
import com.ixraren.epg.model.logclient.DataLogSource;
import com.ixraren.epg.model.logclient.PostResult;

import java.util.HashMap;
import java.util.Map;

public abstract class RecommendLog {
    private static final String TAG = "Gank";
    private static final String PUID_STR = "puid";
    private static final String VIP_STR = "vip";
    private static final String UID_STR = "uid";
    private static final String USER_TYPE_STR = "ut";
    private static final String PLATFORM_STR = "plt";
    private static final String SOFTWAREVERSION_STR = "sv";
    private static final String DEVICETYPE_STR = "D6";
    private static final String CHANNEL_STR = "Y1";

    protected static final String EQUAL = "=";
    protected static final String DIVIDER = "&";

    /**
     * Public link to the source factory; later changes to the factory are seen through this field
     * but not by the private copies taken in the constructor.
     */
    public RecommendLogFactory mRecommendLogFactory;

    protected Map<String, String> mMetaMap = new HashMap<String, String>();
    protected Map<String, String> mItemMap = new HashMap<String, String>();

    private String puid;
    private int vip;

    public String uid;
    public int usertype;

    private String platform;
    private String softwareversion;
    private String devicetype;
    private String channel;

    /**
     * The factory must be non-null and already filled, for example by generateReqRecommendLog,
     * because every value is copied from it here.
     */
    public RecommendLog(RecommendLogFactory recommendLogFactory) {
        this.mRecommendLogFactory = recommendLogFactory;

        this.puid = recommendLogFactory.puid;
        this.vip = recommendLogFactory.vip;
        this.uid = recommendLogFactory.uid;
        this.usertype = recommendLogFactory.usertype;
        this.platform = recommendLogFactory.platform;
        this.softwareversion = recommendLogFactory.softwareversion;
        this.devicetype = recommendLogFactory.devicetype;
        this.channel = recommendLogFactory.channel;
    }

    /**
     * Both maps must be filled before they are copied, because each array's length is taken from
     * its map's size at that moment.
     */
    public String generateLog() {
        generateMetaData();
        generateItemData();

        // A raw array is used because Java cannot create generic arrays; the entries follow
        // HashMap iteration order, which is unspecified.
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
        DataLog mDataLog = new DataLog(DataLogSource.RecommendAction);
        PostResult mPostResult = mDataLog.getPostResult(mMetaData, mItemData);
        StringBuffer query = new StringBuffer();
        Log.i(TAG, "-------------->>>>>>>>>>>");

        // The URL and params are appended back to back, with no separator added here.
        query.append(mPostResult.getUrl()).append(mPostResult.getParams());
        return query.toString();
    }

    public abstract void generateItemData();

    /**
     * The map is cleared first so a repeated call starts empty. Null strings become "" and ints
     * become decimal text, so a usertype of -1 is sent as "-1". The map ends with eight distinct
     * keys.
     */
    public void generateMetaData() {
        mMetaMap.clear();
        mMetaMap.put(PUID_STR, null == puid ? "" : puid);

        mMetaMap.put(VIP_STR, vip + "");

        mMetaMap.put(UID_STR, null == uid ? "" : uid);

        mMetaMap.put(PUID_STR, null == puid ? "" : puid);

        mMetaMap.put(USER_TYPE_STR, usertype + "");

        mMetaMap.put(PLATFORM_STR, null == platform ? "" : platform);

        mMetaMap.put(SOFTWAREVERSION_STR, null == softwareversion ? "" : softwareversion);

        mMetaMap.put(DEVICETYPE_STR, null == devicetype ? "" : devicetype);

        mMetaMap.put(CHANNEL_STR, null == channel ? "" : channel);
    }
}
