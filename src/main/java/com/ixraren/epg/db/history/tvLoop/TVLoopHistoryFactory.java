/*
 * Keeps a playback history of HistoryChannelInfo records in the SQLite table tv_loop_history.
 * Static methods create the table or add the siteid, type and duration columns to an existing one.
 * Instance methods convert between rows and HistoryChannelInfo objects through createModel and
 * insertRecord, the hooks that LocalFactoryBase builds on. Lookups and deletes open a database
 * from the inherited helper and close it before returning.
 */
package com.ixraren.epg.db.history.tvLoop;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixraren.epg.LocalFactoryBase;
import com.ixraren.epg.db.history.HistoryChannelInfo;

public class TVLoopHistoryFactory extends LocalFactoryBase<HistoryChannelInfo> {
    public static final String tableName = "tv_loop_history";

    /**
     * Fresh tables already have siteid, type and duration, so none of the ALTER methods below are
     * needed after this. The "if not exists" clause makes a repeat call do nothing.
     */
    public static void createDB(SQLiteDatabase db) {
        String sql = "create table if not exists " + tableName
                + "(_id integer primary key," + "channelid bigint,"
                + "title varchar," + "imgurl varchar," + "sloturl varchar,"
                + "vid bigint," + "subtitle varchar," + "playposition int,"
                + "duration int," + "ctime integer," + "type int,"
                + "siteid varchar," + "isvip int )";

        db.execSQL(sql);
    }

    /**
     * SQLite rejects ADD COLUMN for a column that already exists, so this succeeds only on a table
     * created without siteid. The same holds for the two methods below.
     */
    public static void updateDB(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN siteid varchar");
    }

    public static void add_column_type(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN type int";
        db.execSQL(sql);
    }

    public static void add_column_duration(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN duration int";
        db.execSQL(sql);
    }

    public TVLoopHistoryFactory(Context context) {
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
        channel.playposition = cursor.getInt(cursor
                .getColumnIndex("playposition"));
        channel.duration = cursor.getInt(cursor.getColumnIndex("duration"));
        channel.title = cursor.getString(cursor.getColumnIndex("title"));
        channel.imgurl = cursor.getString(cursor.getColumnIndex("imgurl"));
        channel.sloturl = cursor.getString(cursor.getColumnIndex("sloturl"));
        channel.siteid = cursor.getString(cursor.getColumnIndex("siteid"));
        channel.type = cursor.getInt(cursor.getColumnIndex("type"));
        // insertRecord stores isvip as 1 or 0; any nonzero value reads back as true.
        channel.isVip = cursor.getInt(cursor.getColumnIndex("isvip")) == 0 ? false
                : true;
        return channel;
    }

    @Override
    protected void insertRecord(SQLiteDatabase db, HistoryChannelInfo record) {
        // Binding null to the integer primary key makes SQLite assign the rowid. The column list
        // and the value array must stay in the same order, with duration last in both.
        db.execSQL(
                "insert into "
                        + tableName
                        + "(_id,channelid,title,imgurl,sloturl,vid,subtitle,playposition,ctime,siteid,type,isvip,duration) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[] { null, record.channelid, record.title,
                        record.imgurl, record.sloturl, record.vid,
                        record.subtitle, record.playposition, record.ctime,
                        record.siteid, record.type, record.isVip ? 1 : 0,
                        record.duration });
    }

    /**
     * Delete-then-insert keeps at most one row per channelid, and the new row gets a fresh _id and
     * the caller's ctime. A null argument throws NullPointerException when channelid is read.
     */
    public void saveHistory(HistoryChannelInfo historyChannelInfo) {
        deleteByChannelId(historyChannelInfo.channelid);
        insertRecord(historyChannelInfo);
    }

    /**
     * Returns null for a null or empty id, or when no row matches. The text id is compared with
     * the bigint channelid column, whose integer affinity makes SQLite treat numeric text such as
     * "42" as 42.
     */
    public HistoryChannelInfo getHistoryById(String channelid) {
        HistoryChannelInfo historyChannelInfo = null;
        if (channelid == null || "".equals(channelid)) {
            return historyChannelInfo;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            String sql = String
                    .format("select * from %s where channelid=?", getTableName());
            cursor = db.rawQuery(sql, new String[] { channelid });
            // moveToFirst is false on an empty result; when several rows match, only the first is
            // mapped.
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
        return historyChannelInfo;
    }

    public void deleteByChannelId(long channelid) {
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            String sql = String
                    .format("delete from %s where channelid=?", getTableName());
            db.execSQL(sql, new Long[] { channelid });
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Removes every row in the table in one statement.
     */
    public void deleteAllChannelId() {
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            String sql = String.format("delete from %s", getTableName());
            db.execSQL(sql);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public void deletedRecords() {
        super.deletedRecords();
    }

}
