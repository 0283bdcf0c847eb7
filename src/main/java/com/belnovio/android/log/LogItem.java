/*
 * Holds one outgoing log request (a URL, optional HTTP headers, a type code and a creation time)
 * either built fresh for sending or rebuilt from a row that LogStorage read from its Log table.
 * mId stays -1 unless the item came from a stored row, and LogUtil uses that to decide whether a
 * result should save or delete it.
 */
package com.belnovio.android.log;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.Map;

import org.json.JSONObject;

public class LogItem {
    /**
     * -1 marks an item that has never been stored; rows from the AUTOINCREMENT Log table carry ids
     * of 1 or more.
     */
    private int mId = -1;
    private String mUrl;
    private int mType;
    private Map<String, String> mHeaders;
    private long mCreatedTime;
    
    public LogItem(String url, Map<String, String> headers, int type) {
        mUrl = url;
        mHeaders = headers;
        mType = type;
        mCreatedTime = System.currentTimeMillis();
    }
    
    public LogItem(Map<String, Object> dataItem) {
        if(dataItem == null)
            return;
        // If a step throws, the exception is printed and every field after that step keeps its
        // default.
        try {
            mId = Utility.parseInt(dataItem.get("Id"));
            mUrl = (String)dataItem.get("Url");
            mType = Utility.parseInt(dataItem.get("Type"));
            mCreatedTime = Utility.parseLong(dataItem.get("CreatedTime"));
            // Headers are kept in the row as a JSON string and turned back into a map here.
            JSONObject headerObject = JsonUtil.getJsonObject((String)dataItem.get("Headers"));
            mHeaders = JsonUtil.toMap(headerObject);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public int getId() {
        return mId;
    }
    
    public String getUrl() {
        return mUrl;
    }
    
    public int getType() {
        return mType;
    }
    
    public Map<String, String> getHeaders() {
        return mHeaders;
    }
    
    public long getCreatedTime() {
        return mCreatedTime;
    }
}
