/*
 * Keeps saved live TV channels as TelevisionLiveInfo rows in the SQLite table tv_live_store, keyed
 * by tv_id. A save replaces any row with the same tv_id. Saves and deletes both post message 500
 * through DataReloadUtil after writing. Ordering by _id and a limit of 100 are passed to
 * LocalFactoryBase through overrides.
 */
package com.ixraren.epg.db.store.tv;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixraren.epg.LocalFactoryBase;
import com.ixraren.epg.cms.home.HomeInfo;
import com.ixraren.epg.cms.home.live.TelevisionLiveInfo;
import com.ixraren.epg.utils.DataReloadUtil;

public class TVLiveStoreFactory extends LocalFactoryBase<TelevisionLiveInfo> {
    public static final String tableName = "tv_live_store";

    public TVLiveStoreFactory(Context context) {
        super(context);
    }

    /**
     * The tv_icon and tv_img columns hold the model's icon and bg fields; begin and end times are
     * stored as text.
     */
    public static void createDB(SQLiteDatabase db) {
        String sql = "create table if not exists " + tableName
                + "(_id integer primary key," + "tv_id bigint,"
                + "tv_name varchar," + "tv_icon varchar," + "tv_img varchar,"
                + "current_play varchar," + "current_begin varchar,"
                + "current_end varchar)";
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
        return "_id";
    }

    @Override
    protected long getMaxCount() {
        return 100;
    }

    @Override
    protected TelevisionLiveInfo createModel(Cursor cursor) {
        TelevisionLiveInfo tv_channel = new TelevisionLiveInfo();
        tv_channel.content_id = cursor.getInt(cursor.getColumnIndex("tv_id"));
        tv_channel.tv_name = cursor.getString(cursor.getColumnIndex("tv_name"));
        tv_channel.icon = cursor.getString(cursor.getColumnIndex("tv_icon"));
        tv_channel.bg = cursor.getString(cursor.getColumnIndex("tv_img"));
        tv_channel.current_play = cursor.getString(cursor
                .getColumnIndex("current_play"));
        tv_channel.current_begin = cursor.getString(cursor
                .getColumnIndex("current_begin"));
        tv_channel.current_end = cursor.getString(cursor
                .getColumnIndex("current_end"));
        // Every restored channel gets the PLAYER ordinal, because the table has no column for the
        // content type.
        tv_channel.content_type = HomeInfo.ContentType.PLAYER.ordinal();
        return tv_channel;
    }

    /**
     * The message is posted twice per save: once inside deleteByTvId before the insert, and once
     * here after it.
     */
    public void saveLiveStore(TelevisionLiveInfo liveStoreInfo) {
        deleteByTvId(liveStoreInfo.content_id);
        insertRecord(liveStoreInfo);
        DataReloadUtil.addMessage(500);
    }

    @Override
    protected void insertRecord(SQLiteDatabase db, TelevisionLiveInfo record) {
        // content_id goes to tv_id, icon to tv_icon and bg to tv_img; binding null lets SQLite
        // assign _id.
        db.execSQL(
                "insert into "
                        + tableName
                        + "(_id,"
                        + "tv_id,"
                        + "tv_name,"
                        + "tv_icon,"
                        + "tv_img,"
                        + "current_play,"
                        + "current_begin,"
                        + "current_end"
                        + ") values (?,?,?,?,?,?,?,?)",
                new Object[] { null, record.content_id, record.tv_name,
                        record.icon, record.bg, record.current_play,
                        record.current_begin, record.current_end });
    }

    /**
     * Deletes every row with this tv_id, closes the database, then posts message 500.
     */
    public void deleteByTvId(long tv_id) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = String.format("delete from %s where tv_id=?", getTableName());
        db.execSQL(sql, new Long[]{tv_id});
        db.close();
        DataReloadUtil.addMessage(500);
    }
 
	/**
	 * Returns null for a null or empty id, or when no row matches. The text id is compared with
	 * the bigint tv_id column under integer affinity, and only the first matching row is mapped.
	 */
	public TelevisionLiveInfo getStoreById(String tv_id) {
        TelevisionLiveInfo storeChannelInfo = null;
        if (tv_id == null || "".equals(tv_id)) {
            return storeChannelInfo;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            String sql = String.format("select * from %s where tv_id=?", getTableName());
            cursor = db.rawQuery(sql, new String[] { tv_id });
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
        return storeChannelInfo;
    }
}
