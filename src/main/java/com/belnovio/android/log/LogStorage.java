/*
 * Keeps log items that failed to send in an SQL Log table on the shared content provider's
 * database, and reads them back or removes them by id. Each public method gets the database from
 * getLogDB, runs one statement and closes it. getLogDB creates the table if it is absent, but only
 * until the first check succeeds, which mDBReady records. With no provider instance or no
 * database, save and deleteLog do nothing and getLog returns null.
 */
package com.belnovio.android.log;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.DBApi;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LogStorage {
    
    /**
     * Static, so once set, later calls in the same process skip the isTableExists check.
     */
    private static boolean mDBReady = false;
    
    public static void save(LogItem logItem) {
        if(logItem != null && !Utility.stringIsEmpty(logItem.getUrl())) {
            DBApi db = getLogDB();
            if(db != null) {
                JSONObject jsonObj = JsonUtil.toJSONObject(logItem.getHeaders());
                // Null headers are stored as an empty string rather than a null column.
                String headerStr = "";
                if(jsonObj != null) {
                	headerStr = jsonObj.toString();
                }
                // Url and Headers pass through Utility.getDBString before they are formatted into
                // the single-quoted literals; Id is left out so the table assigns it.
                db.executeNonQuery(String.format("insert into Log(Url, Headers, Type, CreatedTime) values('%s', '%s', %d, %d)",
                        Utility.getDBString(logItem.getUrl()),
                        Utility.getDBString(headerStr),
                        logItem.getType(),
                        logItem.getCreatedTime()));
                db.close();
            }
        }
    }
    
    public static List<LogItem> getLog(int limit) {
        List<LogItem> logItems = null;
        DBApi db = getLogDB();
        if(db != null) {
            // A limit of 0 or less reads every row, and getLog(20) reads at most 20; without an
            // ORDER BY the row order is unspecified.
            ArrayList<HashMap<String, Object>> logDataList = db.query(limit > 0
                    ? String.format("select * from Log limit %d", limit) : "select * from Log");
            db.close();
            // An empty table gives null, not an empty list, so callers must check for null.
            if(logDataList != null && logDataList.size() > 0) {
                logItems = new ArrayList<LogItem>();
                for (HashMap<String, Object> logData : logDataList) {
                    logItems.add(new LogItem(logData));
                }
            }
        }
        return logItems;
    }
    
    public static void deleteLog(int id) {
        DBApi db = getLogDB();
        if(db != null) {
            db.executeNonQuery(String.format("delete from Log where Id=%d", id));
            db.close();
        }
    }
    
    /**
     * Synchronized so that two threads cannot both see mDBReady as false and both try to create
     * the table.
     */
    private static synchronized DBApi getLogDB() {
        DBApi db = null;
        if(BaseContentProvider.Default != null) {
            db = BaseContentProvider.Default.getDB();
            if(db != null && !mDBReady) {
                if(!db.isTableExists("Log")) {
                    db.executeNonQuery(
                            "create table Log(" +
                            "[Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                            "[Url] TEXT, " +
                            "[Headers] Text, " +
                            "[Type] INTEGER DEFAULT '0', " +
                            "[CreatedTime] INTEGER DEFAULT '0'" +
                            ")");
                }
                mDBReady = true;
            }
        }
        return db;
    }
}
