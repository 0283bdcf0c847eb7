/*
 * Persists VOD play history in the channel_history table, keeping one row per channel id when
 * saved through saveHistory. createDB builds the full schema. updateDB, add_column_type and
 * add_column_duration add siteid, type and duration to a table created without them. saveHistory
 * deletes the channel's old row before inserting the new one. Deletes and saves post message 301
 * through DataReloadUtil. getMaxCount and getOrderColumnName hand LocalFactoryBase a cap of 100
 * and the ctime column.
 */
package com.ixraren.epg.db.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixraren.epg.LocalFactoryBase;
import com.ixraren.epg.utils.DataReloadUtil;

/**
 * 历史记录的数据库操作
 */
public class VodHistoryFactory extends LocalFactoryBase<HistoryChannelInfo> {
    public static final String tableName = "channel_history";
    
    public static void createDB(SQLiteDatabase db) {
        // A fresh table already has siteid, type and duration, so the ALTER methods below are only
        // for tables created without them.
        String sql = "create table if not exists " + tableName
                     + "(_id integer primary key,channelid bigint,title varchar,"
                     + "imgurl varchar,sloturl varchar,vid bigint,subtitle varchar,"
                     + "playposition int,duration int,ctime integer,type int,siteid varchar,isvip int )";
        db.execSQL(sql);
    }
    
    public static void updateDB(SQLiteDatabase db) {
        // SQLite rejects ADD COLUMN when the column already exists, so this must run only on a
        // table that lacks siteid; the same holds for the two methods below.
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN siteid varchar";
        db.execSQL(sql);
    }
    
    public static void add_column_type(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN type int";
        db.execSQL(sql);
    }

    public static void add_column_duration(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN duration int";
        db.execSQL(sql);
    }

    public VodHistoryFactory(Context context) {
        super(context);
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
        return "ctime";
    }
    
    @Override
    protected long getMaxCount() {
    	return 100;
    }
    
    @Override
    protected HistoryChannelInfo createModel(Cursor cursor) {
        HistoryChannelInfo channel = new HistoryChannelInfo();
        channel.id = cursor.getInt(cursor.getColumnIndex("_id"));
        channel.ctime = cursor.getLong(cursor.getColumnIndex("ctime"));
        channel.vid = cursor.getInt(cursor.getColumnIndex("vid"));
        channel.channelid = cursor.getInt(cursor.getColumnIndex("channelid"));
        channel.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
        channel.playposition = cursor.getInt(cursor.getColumnIndex("playposition"));
        channel.duration = cursor.getInt(cursor.getColumnIndex("duration"));
        channel.title = cursor.getString(cursor.getColumnIndex("title"));
        channel.imgurl = cursor.getString(cursor.getColumnIndex("imgurl"));
        channel.sloturl = cursor.getString(cursor.getColumnIndex("sloturl"));
        channel.siteid = cursor.getString(cursor.getColumnIndex("siteid"));
        channel.type = cursor.getInt(cursor.getColumnIndex("type"));
        // isvip is written as 1 or 0 by insertRecord; any nonzero value reads back as true.
        channel.isVip = (cursor.getInt(cursor.getColumnIndex("isvip")) != 0);
        return channel;
    }

    @Override
    protected void insertRecord(SQLiteDatabase db, HistoryChannelInfo item) {
        db.execSQL("insert into " + 
                   tableName + 
                   "(_id,channelid,title,imgurl,sloturl,vid,subtitle,playposition,ctime,siteid,type,isvip,duration)" +
                   " values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                   new Object[] { null,
                                  item.channelid,
                                  item.title,
                                  item.imgurl,
                                  item.sloturl,
                                  item.vid,
                                  item.subtitle,
                                  item.playposition,
                                  item.ctime,
                                  item.siteid,
                                  item.type,
                                  item.isVip ? 1 : 0,
                                  item.duration});
    }
    
    public void saveHistory(HistoryChannelInfo history) {
        // Removing the channel's previous row first keeps at most one history entry per channel,
        // so replaying a channel replaces its position and ctime rather than duplicating it.
        deleteByChannelId(history.channelid);
        insertRecord(history);
        // Message 301 is posted here and also inside deleteByChannelId, so one save posts it
        // twice.
        DataReloadUtil.addMessage(301);
    }
    
    /**
     * 根据channelid，在本地是否存有，如果有则返回历史点播内容，没有返回null
     * @param channelId
     * @return
     */
    public HistoryChannelInfo getHistoryById(String channelId) {
    	// Null or empty ids return null without opening the database.
    	if (channelId == null || "".equals(channelId)) {
    		return null;
    	}
    	SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            String sql = String.format("select * from %s where channelid=?", getTableName());
            // channelid is declared bigint, so SQLite applies numeric affinity to the bound text,
            // and "123" matches the stored integer 123.
            cursor = db.rawQuery(sql, new String[]{channelId});
            // Only the first matching row is turned into a model; saveHistory keeps at most one
            // per channel.
            if (cursor != null && cursor.moveToFirst()) {
                return createModel(cursor);
            }
        } finally {
            if (cursor != null) {
            	cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }
    
    public void deleteByChannelId(long channelId) {
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            String sql = String.format("delete from %s where channelid=?", getTableName());
            // The id is bound as a Long so the comparison is numeric.
            db.execSQL(sql, new Long[] { channelId });
            DataReloadUtil.addMessage(301);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    @Override
    public void deletedRecords() {
        // Clearing the whole history also posts 301, like single deletes and saves.
        super.deletedRecords();
        DataReloadUtil.addMessage(301);
    }
}
