/*
 * Stores recently viewed live TV channels in tv_live_history, one row per tv_id, and reads them
 * back as TelevisionLiveInfo items. saveLiveHistory deletes any row with the same tv_id and then
 * inserts, posting message 500 through DataReloadUtil. findHistoryRecords pages through history
 * newest first, leaving out channels whose tv_id appears in tv_live_store, so that table must
 * exist before the query runs. deleteByTvId and findHistoryRecords each open and close their own
 * database handle.
 */
package com.ixraren.epg.db.history.tv;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixraren.epg.LocalFactoryBase;
import com.ixraren.epg.cms.home.live.TelevisionLiveInfo;
import com.ixraren.epg.utils.DataReloadUtil;

import java.util.ArrayList;

public class TVLiveHistoryFactory extends LocalFactoryBase<TelevisionLiveInfo>{

    public static final String tableName = "tv_live_history";
    
    public TVLiveHistoryFactory(Context context) {
        super(context);
    }
    
    public static void createDB(SQLiteDatabase db) {
        String sql = "create table if not exists " + tableName
                     + "(_id integer primary key,tv_id bigint,tv_name varchar,"
                     + "tv_icon varchar,tv_img varchar,current_play varchar,"
                     + "current_begin varchar,current_end varchar)";
        db.execSQL(sql);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    protected String getprimaryKey() {
        return "_id";
    }
    
    @Override
    protected String getOrderColumnName() {
        // Rows get increasing rowids because _id is bound as null, and a re-save deletes first, so
        // the highest _id is always the latest save and ordering by it yields recency.
        return "_id";
    }
    
    @Override
    protected long getMaxCount() {
        return 100;
    }
    
    @Override
    protected TelevisionLiveInfo createModel(Cursor cursor) {
        TelevisionLiveInfo channel = new TelevisionLiveInfo();
        channel.content_id = cursor.getInt(cursor.getColumnIndex("tv_id"));
        channel.title = cursor.getString(cursor.getColumnIndex("tv_name"));
        channel.icon = cursor.getString(cursor.getColumnIndex("tv_icon"));
        channel.bg = cursor.getString(cursor.getColumnIndex("tv_img"));
        channel.current_play = cursor.getString(cursor.getColumnIndex("current_play"));
        channel.current_begin = cursor.getString(cursor.getColumnIndex("current_begin"));
        channel.current_end = cursor.getString(cursor.getColumnIndex("current_end"));
        // Display-type fields are not stored; every row read back gets these same fixed values.
        channel.item_type  = 4;
        channel.layout_type = 2;
        channel.content_type = 52;
        return channel;
    }
    
    /**
     * 保存tv_live实时浏览 记录
     * @param liveHistoryInfo
     */
    public void saveLiveHistory(TelevisionLiveInfo liveHistoryInfo) {
        deleteByTvId(liveHistoryInfo.content_id);
        insertRecord(liveHistoryInfo);
        // deleteByTvId already posted 500, so one save posts it twice.
        DataReloadUtil.addMessage(500);
    }

    @Override
    protected void insertRecord(SQLiteDatabase db, TelevisionLiveInfo item) {
        db.execSQL("insert into " + 
                   tableName + 
                   "(_id,tv_id,tv_name,tv_icon,tv_img,current_play,current_begin,current_end)" +
                   " values(?,?,?,?,?,?,?,?)",
                   new Object[] { null,
                                  item.content_id,
                                  TextUtils.isEmpty(item.title) ? item.tv_name : item.title,
                                  item.icon,
                                  item.bg,
                                  item.current_play,
                                  item.current_begin,
                                  item.current_end});
    }
    
    /**
     * 删除 tv_live记录，根据tvId
     * @param tvId
     */
    public void deleteByTvId(long tvId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = String.format("delete from %s where tv_id=?", getTableName());
        db.execSQL(sql, new Long[] { tvId });
        db.close();
        DataReloadUtil.addMessage(500);
    }
    /**
     * Builds the filtered history query and returns null, after printing the error, if rawQuery
     * throws, for example when tv_live_store is missing.
     */
    private Cursor findCursorHistoryRecords(SQLiteDatabase db, int firstResult, int maxResult) {
        String sql;
        // getOrderColumnName returns "_id" here, so the ordered form is the one used unless a
        // subclass overrides it.
        if (!TextUtils.isEmpty(getOrderColumnName())) {
            // "limit ?,?" takes offset then count: firstResult 20 with maxResult 10 returns rows
            // 21 to 30 of the filtered, newest-first list.
            sql = String.format("select * from %s where tv_id not in (select tv_id from tv_live_store) order by %s desc limit ?,?", getTableName(),
                    getOrderColumnName());
        } else {
            sql = String.format("select * from %s where tv_id not in (select tv_id from tv_live_store) limit ?,?", getTableName());
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[] { String.valueOf(firstResult),
                                                    String.valueOf(maxResult) });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
    
    /**
     * 排除已经收藏的--->select * from tv_live_history where tv_id not in (select tv_id from tv_live_store)
     * @param firstResult
     * @param maxResult
     * @return
     */
    public ArrayList<TelevisionLiveInfo> findHistoryRecords(int firstResult, int maxResult) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            cursor = findCursorHistoryRecords(db, firstResult, maxResult);
            // A null return means the query failed, which callers can tell apart from an empty
            // list when no history matches.
            if (cursor == null) {
                return null;
            }
            ArrayList<TelevisionLiveInfo> result = new ArrayList<TelevisionLiveInfo>();
            while (cursor.moveToNext()) {
                result.add(createModel(cursor));
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

}
